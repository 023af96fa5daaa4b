/*
 * Checks the intro screen and the marketplace picker under Robolectric without a backend rule,
 * starting from AppLaunch.launcher. The tests compare the intro's texts with the current
 * marketplace in ApplicationCore. They check that picking a country is stored, survives a
 * re-initialization of the core and restarts the intro on a cleared task. They also check that
 * leaving the picker with back changes nothing.
 */
package br.com.brisatia.ubookapp.ui.start

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import br.com.brisatia.ubookapp.AppLaunch
import br.com.brisatia.ubookapp.ui.start.intro.views.activity.StartIntroActivity
import br.com.brisatia.ubookapp.ui.start.marketplace.views.activity.MarketplaceListActivity
import com.brisatia.core.ApplicationCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startingTheAppShowsTheIntro() {
        AppLaunch.launcher().use {
            compose.onNodeWithText("Audiolivros e e-books").assertIsDisplayed()
            compose.onNodeWithText("Ouça e leia milhares de títulos onde estiver.").assertIsDisplayed()
            compose.onNodeWithText("Comece agora").assertIsDisplayed()
            compose.onNodeWithText("Já tem uma conta?").assertIsDisplayed()
            compose.onNodeWithText("Entrar").assertIsDisplayed()
            compose.onNodeWithText("Brasil").assertIsDisplayed()
            compose.onNodeWithContentDescription("Brisatia").assertIsDisplayed()
        }
    }

    @Test
    fun introHidesSignUpWhereTheMarketplaceHasNone() {
        val core = ApplicationCore.shared()
        core.marketplace = core.marketplaceList.first { it.marketplaceId == "ec" }
        AppLaunch.launcher().use {
            compose.onNodeWithText("Equador").assertIsDisplayed()
            assertTrue(compose.onAllNodesWithText("Comece agora").fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun pickingAMarketplaceStoresItAndReturnsToTheIntro() {
        AppLaunch.launcher().use { compose.onNodeWithText("País:").performClick() }
        AppLaunch.followNext().use {
            // An empty substring matches every node with text. Subtracting the heading leaves only
            // the country names, in screen order.
            val titles = compose.onAllNodesWithText("", substring = true).fetchSemanticsNodes()
                .map { node -> node.config[SemanticsProperties.Text].joinToString() } - "Escolha o país"
            assertEquals(listOf("Brasil", "Colômbia", "Equador", "México"), titles)
            compose.onNodeWithText("México").performClick()
        }
        val home = AppLaunch.nextStarted()!!
        assertEquals(StartIntroActivity::class.java.name, home.component!!.className)
        // The bitwise test is non-zero only when FLAG_ACTIVITY_CLEAR_TASK is set, so the intro
        // replaces the task instead of stacking on the picker.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        // A restart of the process finds the marketplace that was picked.
        val core = ApplicationCore.shared()
        // Re-initializing the core with the same device and initialization data acts as a restart.
        // Reading "mx" back shows the pick was stored, not only held in memory.
        ApplicationCore.initialize(AppLaunch.application, core.deviceData, core.initializationData)
        assertEquals("mx", ApplicationCore.shared().marketplace.marketplaceId)
        AppLaunch.launcher().use { compose.onNodeWithText("México").assertIsDisplayed() }
    }

    @Test
    fun backLeavesTheMarketplaceListUnchanged() {
        AppLaunch.launcher().use { compose.onNodeWithText("País:").performClick() }
        val list = AppLaunch.nextStarted()!!
        assertEquals(MarketplaceListActivity::class.java.name, list.component!!.className)
        ActivityScenario.launch<MarketplaceListActivity>(list).use { scenario ->
            compose.onNodeWithContentDescription("Voltar").performClick()
            compose.waitForIdle()
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
        assertNull(AppLaunch.nextStarted())
        assertEquals("br", ApplicationCore.shared().marketplace.marketplaceId)
    }
}
