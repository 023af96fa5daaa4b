package br.com.brisatia.ubookapp.ui.account

import android.content.Intent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import br.com.brisatia.ubookapp.AppLaunch
import br.com.brisatia.ubookapp.AppLaunch.dialogMessage
import br.com.brisatia.ubookapp.AppLaunch.waitForNextScreen
import br.com.brisatia.ubookapp.AppLaunch.waitUntil
import br.com.brisatia.ubookapp.BackendRule
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.account.profile.views.AccountProfileFragment
import br.com.brisatia.ubookapp.ui.activity.AssociateAccountActivity
import br.com.brisatia.ubookapp.ui.activity.KidsActivity
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.SettingsActivity
import br.com.brisatia.ubookapp.ui.activity.WebViewActivity
import br.com.brisatia.ubookapp.ui.start.intro.views.activity.StartIntroActivity
import com.brisatia.core.ApplicationCore
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ProfileScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val backend = BackendRule()

    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    private fun profile(test: () -> Unit) = ActivityScenario.launch<MainActivity>(Intent(AppLaunch.application, MainActivity::class.java)).use { test() }

    /** The screen the app started last, and its intent. */
    private fun started(): Intent = AppLaunch.nextStarted()!!

    @Test
    fun profileShowsTheCustomerFromLocalDataThenFromTheBackend() {
        CustomerSystemService.login("ana@brisatia.example", "ana12345")
        CustomerHelper.store(CustomerHelper.token, ApplicationCore.shared().customer.copy(nickname = "Antes"))
        profile {
            waitUntil { compose.onAllNodes(hasText("Ana")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("ana@brisatia.example").assertIsDisplayed()
            compose.onNodeWithText("Assinante Premium").assertIsDisplayed()
            compose.onNodeWithText("Associar conta").assertIsDisplayed()
            // An active subscription without a plan change offers no subscription.
            compose.onNodeWithText("Assine").assertDoesNotExist()
        }
        CustomerSystemService.logout()
        CustomerSystemService.login("bruno@brisatia.example", "bruno123")
        profile {
            compose.onNodeWithText("Sem assinatura").assertIsDisplayed()
            click("Assine")
            assertEquals(backend.server.url + "/web/br/subscription?target=app", started().getStringExtra("url"))
            click("Associar conta")
            assertEquals(AssociateAccountActivity::class.java.name, started().component!!.className)
            compose.onNodeWithContentDescription("Configurações").performClick()
            assertEquals(SettingsActivity::class.java.name, started().component!!.className)
        }
    }

    @Test
    fun theProfileShownAgainReloadsTheCustomerAndListsItsOptions() {
        CustomerSystemService.login("bruno@brisatia.example", "bruno123")
        ActivityScenario.launch<MainActivity>(Intent(AppLaunch.application, MainActivity::class.java)).use { scenario ->
            val loaded = {
                var state: LoadStateEnum? = null
                scenario.onActivity { state = (it.supportFragmentManager.findFragmentById(R.id.fragment_placeholder) as? AccountProfileFragment)?.viewModel?.remoteDataLoadState }
                state == LoadStateEnum.LOADED
            }
            waitUntil(condition = loaded)
            // The e-mail changes on the backend only; the profile shown again (as back from settings) shows it.
            CustomerSystemService.updateEmail("bruno.novo@brisatia.example")
            CustomerHelper.store(CustomerHelper.token, ApplicationCore.shared().customer.copy(email = "bruno@brisatia.example"))
            scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
            waitUntil { compose.onAllNodes(hasText("bruno.novo@brisatia.example")).fetchSemanticsNodes().isNotEmpty() }
            scenario.onActivity { it.requireViewById<View>(R.id.tabAudiobooks).performClick() }
            scenario.onActivity { it.requireViewById<View>(R.id.tabProfile).performClick() }
            waitUntil(condition = loaded)
            compose.onNodeWithText("Sair").performScrollTo().assertIsDisplayed()
            compose.onNodeWithText("bruno.novo@brisatia.example").assertIsDisplayed()
        }
    }

    @Test
    fun profileOptionsDoTheirActions() {
        CustomerSystemService.login("ana@brisatia.example", "ana12345")
        profile {
            click("Modo infantil")
            assertEquals(KidsActivity::class.java.name, started().component!!.className)
            click("Gerenciar assinatura")
            assertEquals(SettingsActivity::class.java.name, started().component!!.className)
            click("Meus dados")
            assertEquals(backend.server.url + "/web/br/backend/viewMyData", started().getStringExtra("url"))
            click("Perguntas frequentes")
            val faq = started()
            assertEquals(WebViewActivity::class.java.name, faq.component!!.className)
            assertEquals(backend.server.url + "/web/br/faq", faq.getStringExtra("url"))
            compose.onNodeWithText("Minha biblioteca").assertIsDisplayed()
            compose.onNodeWithText("Termos de uso").assertDoesNotExist()
        }
        // Other flavours list other options: the Claro apps' links, the other apps of the family.
        System.setProperty("brisatia.flavour", "claroaudiobooks")
        try {
            profile {
                click("Termos de uso")
                assertEquals("https://app-one.carrier.example/termosDeUso", started().getStringExtra("url"))
                compose.onNodeWithText("Minha biblioteca").assertDoesNotExist()
            }
            System.setProperty("brisatia.flavour", "brisatianews")
            profile {
                click("Brisatia Kids")
                assertEquals("https://smart.link/q4j32ogwhezdz", started().dataString)
                compose.onNodeWithText("Brisatia News").assertDoesNotExist()
            }
        } finally {
            System.clearProperty("brisatia.flavour")
        }
    }

    @Test
    fun logoutAsksThenSignsOut() {
        CustomerSystemService.login("ana@brisatia.example", "ana12345")
        profile {
            click("Sair")
            assertEquals("Deseja sair da sua conta?", dialogMessage())
            ShadowDialog.getLatestDialog().requireViewById<android.view.View>(R.id.btDialogNO).performClick()
            assertNull(dialogMessage())
            assertTrue(CustomerHelper.isLogged())

            click("Sair")
            ShadowDialog.getLatestDialog().requireViewById<android.view.View>(R.id.btDialogOk).performClick()
            assertEquals(StartIntroActivity::class.java.name, waitForNextScreen())
        }
        assertFalse(CustomerHelper.isLogged())
        // The backend no longer knows the session either.
        assertFalse(CustomerSystemService.getData().response.success)
    }
}
