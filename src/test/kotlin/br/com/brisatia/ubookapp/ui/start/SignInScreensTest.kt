/*
 * Drives the login, sign-up, SMS-login and complete-registration screens against the BackendRule
 * server, checking either the dialog the server's answer produces or the screen opened next. fill
 * types into text fields by their position on screen, click taps the last matching clickable, and
 * expectMessage clears old dialogs before acting so only the new one can satisfy its wait.
 * Successful flows end in assertMainScreenShows, which follows the next started screen and looks
 * for the customer's nickname and e-mail. Google sign-in is answered by hand: the started request
 * is taken and a built result is fed back to the activity.
 */
package br.com.brisatia.ubookapp.ui.start

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import br.com.brisatia.ubookapp.AppLaunch
import br.com.brisatia.ubookapp.AppLaunch.dialogMessage
import br.com.brisatia.ubookapp.AppLaunch.waitForNextScreen
import br.com.brisatia.ubookapp.AppLaunch.waitUntil
import br.com.brisatia.ubookapp.BackendRule
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.WebViewActivity
import br.com.brisatia.ubookapp.ui.start.completeregistration.views.activity.HomeCompleteRegistrationActivity
import br.com.brisatia.ubookapp.ui.start.intro.views.activity.StartIntroActivity
import br.com.brisatia.ubookapp.ui.start.login.views.activity.HomeLoginActivity
import br.com.brisatia.ubookapp.ui.start.loginmobile.views.activity.HomeLoginMobileActivity
import br.com.brisatia.ubookapp.ui.start.signup.views.activity.HomeSignUpActivity
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * All tests use a fixed 411 by 891 dp screen, so positions, visibility and scrolling see the same
 * sizes on each run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SignInScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val backend = BackendRule()

    /**
     * The n-th text passes to the n-th field that accepts text, and an empty string leaves that
     * field untouched; fill("", "x"), for example, types only into the second field.
     */
    private fun fill(vararg texts: String) = texts.forEachIndexed { index, text ->
        if (text.isNotEmpty()) compose.onAllNodes(hasSetTextAction())[index].performTextInput(text)
    }

    /** Clicks the innermost clickable with the text (the page itself is clickable too). */
    private fun click(text: String) = compose.onAllNodes(hasText(text) and hasClickAction()).let {
        // performScrollTo throws for nodes outside a scrollable container, so runCatching ignores
        // that and the click still happens.
        it[it.fetchSemanticsNodes().size - 1].apply { runCatching { performScrollTo() } }.performClick()
    }

    /** Runs the action and waits for the dialog with the message. */
    private fun expectMessage(message: String, action: () -> Unit) {
        // Without this reset, a dialog left over from an earlier step could already show the
        // expected message and end the wait too early.
        ShadowDialog.reset()
        action()
        waitUntil({ dialogMessage() }) { dialogMessage() == message }
    }

    private fun <A : Activity> open(activity: Class<A>, test: () -> Unit) =
        ActivityScenario.launch<A>(Intent(AppLaunch.application, activity)).use { test() }

    /** The main screen that a sign-in opened shows the customer. */
    private fun assertMainScreenShows(nickname: String, email: String) {
        // waitForNextScreen yields the class name of the next started screen, and followNext opens
        // that screen for the checks inside the block.
        assertEquals(MainActivity::class.java.name, waitForNextScreen())
        AppLaunch.followNext().use {
            compose.onNodeWithText(nickname).assertIsDisplayed()
            compose.onNodeWithText(email).assertIsDisplayed()
        }
    }

    /**
     * The status goes under googleSignInStatus; an account goes under googleSignInAccount only
     * when a token is given, so a null token sends a result with no account.
     */
    private fun googleResult(status: Status, idToken: String?) = Intent()
        .putExtra("googleSignInStatus", status)
        .putExtra("googleSignInAccount", idToken?.let { GoogleSignInAccount.zaa("1", it, "x@example", null, null, null, null, Long.MAX_VALUE / 2000, "1", emptySet<com.google.android.gms.common.api.Scope>()) })

    private fun answerGoogle(activity: Activity, result: Intent) {
        // The pending request is read first so its intent can be answered. The nextStarted call
        // then takes the start off the queue, so later reads in the test do not return the sign-in
        // request.
        val request = shadowOf(activity).nextStartedActivityForResult
        AppLaunch.nextStarted()
        // The result code is RESULT_OK in every case. The status packed inside decides the
        // outcome, as the two differing results in the Google test show.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    @Test
    fun loginFromTheIntroOpensTheMainScreenOrShowsTheServersMessage() {
        AppLaunch.launcher().use { click("Entrar") }
        assertEquals(HomeLoginActivity::class.java.name, AppLaunch.nextStarted()!!.component!!.className)
        // Submitting with both fields empty produces the same server message as a wrong password.
        open(HomeLoginActivity::class.java) { expectMessage("E-mail ou senha inválidos.") { click("Entrar") } }
        open(HomeLoginActivity::class.java) {
            fill("ana@brisatia.example", "wrong")
            expectMessage("E-mail ou senha inválidos.") { click("Entrar") }
        }
        assertFalse(CustomerHelper.isLogged())
        open(HomeLoginActivity::class.java) {
            // Only the matching password signs in. The screen opened next must be the main screen
            // showing this account.
            fill("ana@brisatia.example", "ana12345")
            click("Entrar")
            waitForNextScreen()
        }
        assertMainScreenShows("Ana", "ana@brisatia.example")
    }

    @Test
    fun loginLinksOpenTheirPages() {
        // The property selects the flavour whose login screen shows the two partner links. finally
        // clears it so later tests do not inherit it.
        System.setProperty("brisatia.flavour", "brisatiajornais")
        try {
            open(HomeLoginActivity::class.java) {
                click("Esqueci minha senha")
                click("Parceiro 1")
                click("Parceiro 2")
                click("Cadastre-se")
            }
        } finally {
            System.clearProperty("brisatia.flavour")
        }
        // The last started comes first.
        val (signUp, pages) = (1..4).map { AppLaunch.nextStarted()!! }.let { it[0] to it.drop(1).reversed() }
        // Each page URL is the backend URL plus "/web/br" plus the path with target=app, so
        // removing the prefix leaves just the path.
        assertEquals(listOf("/forgotPassword/?target=app", "/vivo?target=app", "/partnerIntegration?target=app"),
            pages.map { it.getStringExtra("url")!!.removePrefix(backend.server.url + "/web/br") })
        assertEquals(HomeSignUpActivity::class.java.name, signUp.component!!.className)
        // Relaunching the first page checks that WebViewActivity loads exactly its url extra into
        // the webView.
        ActivityScenario.launch<WebViewActivity>(pages[0]).use { scenario ->
            scenario.onActivity { assertEquals(pages[0].getStringExtra("url"), shadowOf(it.findViewById<WebView>(R.id.webView)).lastLoadedUrl) }
        }

        // In the "mx" marketplace the partner button opens an outside browser with ACTION_VIEW,
        // not an in-app page.
        ApplicationCore.shared().marketplace = ApplicationCore.shared().marketplaceList.first { it.marketplaceId == "mx" }
        open(HomeLoginActivity::class.java) { click("Entrar com Telcel") }
        val browser = AppLaunch.nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://partner-portal.example/index.php/app", browser.dataString)
    }

    @Test
    fun googleSignInOnTheLoginAndSignUpScreens() {
        ActivityScenario.launch<HomeLoginActivity>(Intent(AppLaunch.application, HomeLoginActivity::class.java)).use { scenario ->
            compose.onNodeWithContentDescription("ic_loginpage_google").performClick()
            // A status of 12501 with no account ends quietly with no dialog, while status 7 ends
            // with the generic error dialog.
            scenario.onActivity { answerGoogle(it, googleResult(Status(12501), null)) }
            assertNull(dialogMessage())
            compose.onNodeWithContentDescription("ic_loginpage_google").performClick()
            scenario.onActivity { answerGoogle(it, googleResult(Status(7), null)) }
            assertEquals("Não foi possível entrar. Tente novamente.", dialogMessage())
        }
        ActivityScenario.launch<HomeSignUpActivity>(Intent(AppLaunch.application, HomeSignUpActivity::class.java)).use { scenario ->
            compose.onNodeWithContentDescription("contentDescription").performClick()
            // A success with a token signs in, and the server resolves that token to the account
            // whose data the main screen must show.
            scenario.onActivity { answerGoogle(it, googleResult(Status.RESULT_SUCCESS, "google-id-token-bruno")) }
            waitForNextScreen()
        }
        assertMainScreenShows("Bruno", "bruno@brisatia.example")
    }

    @Test
    fun smsLoginSendsTheCodeThenChecksIt() {
        open(HomeLoginMobileActivity::class.java) {
            fill("31", "988887777")
            click("Entrar")
            // Both conditions must hold: the server has issued a code for this number and the
            // countdown shows 01:00, so the request has completed.
            waitUntil { backend.server.smsCode("31", "988887777") != null && compose.onAllNodesWithText("01:00").fetchSemanticsNodes().isNotEmpty() }
            // Advancing the main looper by 61 seconds runs the one-minute countdown to its end.
            // Neither a midway value nor the starting value remains.
            ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS)
            compose.onNodeWithText("00:30").assertDoesNotExist()
            assertTrue(compose.onAllNodesWithText("01:00").fetchSemanticsNodes().isEmpty())

            // Cancelling and pressing Entrar again requests a new code and restarts the countdown
            // at 01:00.
            click("Cancelar")
            click("Entrar")
            waitUntil { compose.onAllNodesWithText("01:00").fetchSemanticsNodes().isNotEmpty() }

            // The test expects the code input to be the first text field at this point, and a
            // wrong code produces the server's message.
            fill("000000")
            expectMessage("Código inválido.") { click("Continuar") }
        }
        open(HomeLoginMobileActivity::class.java) {
            fill("31", "988887777")
            click("Entrar")
            waitUntil { backend.server.smsCode("31", "988887777") != null && compose.onAllNodesWithText("Continuar").fetchSemanticsNodes().isNotEmpty() }
            // The code the server generated for this number is typed in, so this attempt succeeds.
            fill(backend.server.smsCode("31", "988887777")!!)
            click("Continuar")
            waitForNextScreen()
        }
        // This account has no e-mail yet: the e-mail is asked for first.
        assertEquals(HomeCompleteRegistrationActivity::class.java.name, waitForNextScreen())
        // The session already holds the customer from the SMS login before any e-mail is saved.
        assertEquals("Carla", ApplicationCore.shared().customer.nickname)
    }

    @Test
    fun signUpCreatesTheAccountOrShowsTheServersMessage() {
        AppLaunch.launcher().use { click("Comece agora") }
        assertEquals(HomeSignUpActivity::class.java.name, AppLaunch.nextStarted()!!.component!!.className)
        open(HomeSignUpActivity::class.java) {
            // The fields are name, e-mail, password and confirmation. The passwords differ here,
            // yet the terms message appears, because the unchecked box is reported first.
            fill("Caio", "caio@brisatia.example", "123456", "654321")
            expectMessage("É preciso aceitar os termos de uso e a política de privacidade.") { click("Confirmar") }
        }
        open(HomeSignUpActivity::class.java) {
            // onNode requires exactly one toggleable node, the terms box, and fails if there are
            // none or several.
            compose.onNode(androidx.compose.ui.test.isToggleable()).performClick()
            fill("Caio", "caio@brisatia.example", "123456", "654321")
            expectMessage("As senhas não conferem.") { click("Confirmar") }
        }
        open(HomeSignUpActivity::class.java) {
            compose.onNode(androidx.compose.ui.test.isToggleable()).performClick()
            fill("Caio", "ana@brisatia.example", "123456", "123456")
            expectMessage("E-mail já cadastrado.") { click("Confirmar") }
            // After the duplicate e-mail message, the link still works and starts the login
            // screen.
            click("Já é cliente? Entre")
        }
        assertEquals(HomeLoginActivity::class.java.name, AppLaunch.nextStarted()!!.component!!.className)
        open(HomeSignUpActivity::class.java) {
            compose.onNode(androidx.compose.ui.test.isToggleable()).performClick()
            fill("Caio", "caio@brisatia.example", "123456", "123456")
            click("Confirmar")
            waitForNextScreen()
        }
        assertMainScreenShows("Caio", "caio@brisatia.example")
    }

    @Test
    fun completeRegistrationSavesTheEmailSkipsOrSignsOut() {
        // Signs in through the service with the code the server holds, skipping the SMS screen, so
        // the account without an e-mail is in session.
        CustomerSystemService.requestSmsCode("31", "988887777", "123")
        CustomerSystemService.loginWithSmsCode("31", "988887777", "123", backend.server.smsCode("31", "988887777")!!)
        open(HomeCompleteRegistrationActivity::class.java) {
            fill("carla@brisatia.example")
            click("Confirmar")
            waitForNextScreen()
        }
        assertMainScreenShows("Carla", "carla@brisatia.example")

        // The back arrow skips the step: the skip flag is stored and the main screen opens, with
        // the session kept.
        open(HomeCompleteRegistrationActivity::class.java) { compose.onNodeWithContentDescription("Voltar").performClick() }
        assertTrue(SharedDataHelper.updateEmailSkip)
        assertEquals(MainActivity::class.java.name, AppLaunch.nextStarted()!!.component!!.className)

        ActivityScenario.launch<HomeCompleteRegistrationActivity>(Intent(AppLaunch.application, HomeCompleteRegistrationActivity::class.java)).use { scenario ->
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            assertEquals("Deseja sair sem completar o cadastro?", dialogMessage())
            scenario.onActivity { assertFalse(it.isFinishing) }
            ShadowDialog.getLatestDialog().requireViewById<android.widget.Button>(R.id.btDialogOk).performClick()
            assertEquals(StartIntroActivity::class.java.name, waitForNextScreen())
        }
        assertFalse(CustomerHelper.isLogged())
    }

    @Test
    fun completeRegistrationSendsAnUntouchedEmailFieldAsEmpty() {
        val sent = java.util.concurrent.LinkedBlockingQueue<String>()
        // Port 0 lets the system choose a free loopback port. Each request body is queued and
        // answered with status 500 and no body.
        val server = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { sent.add(it.requestBody.readBytes().decodeToString()); it.sendResponseHeaders(500, -1); it.close() }
        server.start()
        // The app's server URL comes from this property, so requests from the screen reach the
        // local server.
        System.setProperty("brisatia.server.url", "http://127.0.0.1:${server.address.port}")
        try {
            open(HomeCompleteRegistrationActivity::class.java) {
                click("Confirmar")
                // poll waits up to 10 seconds and returns null on timeout. A field never typed in
                // must be sent as an empty string, not left out or null.
                assertEquals("""{"email":""}""", sent.poll(10, java.util.concurrent.TimeUnit.SECONDS))
            }
        } finally {
            server.stop(0)
        }
    }
}
