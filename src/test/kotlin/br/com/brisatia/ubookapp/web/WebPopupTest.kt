/*
 * Robolectric tests that open the app's web popups and subscription page against the test backend
 * and check what goes through the page's JavaScript bridge. Each test signs in, launches an
 * activity with ActivityScenario, then polls with waitUntil, because popups open, load and close
 * asynchronously. The shared listener appends to events in call order, so assertions can check the
 * sequence of open, error and dismiss callbacks. The dialog's WebView and its "Android" interface
 * come from Robolectric shadows. Their methods are called directly, as the page's buttons would
 * call them.
 */
package br.com.brisatia.ubookapp.web

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import androidx.test.core.app.ActivityScenario
import br.com.brisatia.ubookapp.AppLaunch
import br.com.brisatia.ubookapp.AppLaunch.waitUntil
import br.com.brisatia.ubookapp.BackendRule
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.SettingsActivity
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WebPopupTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Kept for the whole test and compared as a sequence; each listener callback appends one entry
     * in the order the callbacks arrive.
     */
    private val events = mutableListOf<String>()

    private val listener = object : PopupWebSystemService.OpenPopupListener {
        override fun onOpen() { events += "open" }
        override fun onError() { events += "error" }
        override fun onDismissPopup() { events += "dismiss" }
    }

    /**
     * Every popup here is opened with the same flag and null arguments, so only the type changes
     * what the backend serves.
     */
    private fun popup(type: String, activity: Activity) =
        PopupWebSystemService.open(activity, type, true, null, null, null, null, listener)

    @Test
    fun aBackendPopupTalksToTheAppThroughItsBridge() {
        // Signing in first lets the backend resolve the marketplace from the customer's token; the
        // popup URL asserted below expects br.
        CustomerSystemService.login("ana@brisatia.example", "ana12345")
        ActivityScenario.launch<SettingsActivity>(Intent(AppLaunch.application, SettingsActivity::class.java)).use { scenario ->
            scenario.onActivity { popup("welcome", it) }
            // Comparing the whole list also fails if an error or dismiss came before the open.
            waitUntil { events == listOf("open") }
            val webView = ShadowDialog.getLatestDialog().requireViewById<WebView>(R.id.webView)
            // The backend's popup answer points to /web/<marketplace>/<popup path>, so this checks
            // both the lookup by type and the marketplace of the signed-in account.
            assertEquals(backend.server.url + "/web/br/popup/welcome", shadowOf(webView).lastLoadedUrl)
            // The interface is registered as Android, the same name the backend's pages call, as
            // in Android.close().
            val bridge = shadowOf(webView).getJavascriptInterface("Android") as WebAppInterface

            assertEquals(CustomerHelper.token, bridge.getCustomerToken())
            bridge.getPlanData("{\"id\": \"plan-1\", \"tag\": \"t\"}")
            waitUntil { shadowOf(webView).lastEvaluatedJavascript != null }
            // The expected reply shows the billing client was never initialized in this test, so
            // getPlanData answers the page with error JSON through onAppPlanDataReceived instead
            // of plan data.
            assertEquals("onAppPlanDataReceived('android', '{\"error\": \"Billing client not initialized\"}');", shadowOf(webView).lastEvaluatedJavascript)

            // Overwrites the stored nickname so the wait below can only succeed after
            // updateCustomerData has fetched the customer from the backend again.
            CustomerHelper.store(null, ApplicationCore.shared().customer.copy(nickname = "Antes"))
            bridge.updateCustomerData()
            waitUntil { ApplicationCore.shared().customer.nickname == "Ana" }

            bridge.goToSubscription()
            // goToSubscription closes the popup before starting the subscription page, which is
            // why dismiss is the second event.
            waitUntil { !ShadowDialog.getLatestDialog().isShowing }
            assertEquals(listOf("open", "dismiss"), events)
            assertEquals(backend.server.url + "/web/br/subscription?target=app", AppLaunch.nextStarted()!!.getStringExtra("url"))
            bridge.goToProfile()
            waitUntil { AppLaunch.nextStarted()?.component?.className == MainActivity::class.java.name }
            bridge.reset(true)
            waitUntil { AppLaunch.nextStarted()?.component?.className == MainActivity::class.java.name }

            // A second popup of the same type opens a new dialog; counting opens rather than
            // comparing the list allows for the earlier dismiss.
            scenario.onActivity { popup("welcome", it) }
            waitUntil { events.count { it == "open" } == 2 }
            val second = ShadowDialog.getLatestDialog()
            (shadowOf(second.requireViewById<WebView>(R.id.webView)).getJavascriptInterface("Android") as WebAppInterface).close()
            // close() from the bridge, as the page's OK button calls it, must hide this second
            // dialog.
            waitUntil { !second.isShowing }

            // The backend answers 404 for a type with no matching popup, and that must reach the
            // listener as onError.
            scenario.onActivity { popup("unknown", it) }
            waitUntil { events.last() == "error" }
        }
        // None of the bridge calls above, including reset(true), may sign the customer out.
        assertTrue(CustomerHelper.isLogged())
        assertFalse(events.isEmpty())
    }

    @Test
    fun theSubscriptionPagesGooglePlayChoiceEndsInTheStoreUnavailable() {
        CustomerSystemService.login("bruno@brisatia.example", "bruno123")
        ActivityScenario.launch<MainActivity>(Intent(AppLaunch.application, MainActivity::class.java)).use { scenario ->
            scenario.onActivity { AppUtil.goToSubscription(it, null, null, null) }
            AppLaunch.followNext().use { page ->
                lateinit var webView: WebView
                page.onActivity { webView = it.requireViewById(R.id.webView) }
                // The page's Google Play button, as it calls the bridge.
                val html = URL(shadowOf(webView).lastLoadedUrl).readText()
                // The backend writes the plan JSON HTML-escaped inside the onclick attribute, so
                // &quot; is turned back into quotes to get exactly what the page would pass to the
                // bridge.
                val params = Regex("goToSubscriptionByMethod\\('google-iab', '(.+?)'\\)").find(html)!!.groupValues[1].replace("&quot;", "\"")
                assertEquals("{\"billingCode\": \"br.brisatia.premium.monthly\"}", params)
                (shadowOf(webView).getJavascriptInterface("Android") as WebAppInterface).goToSubscriptionByMethod("google-iab", params)
                // With no Play Store available, the purchase ends in a dialog whose message says
                // nothing was charged.
                waitUntil { AppLaunch.dialogMessage() != null }
                assertEquals("A loja do Google Play não está disponível. Nada foi cobrado.", AppLaunch.dialogMessage())
            }
        }
        // Refreshing the customer from the backend shows the failed purchase left no active app
        // subscription.
        CustomerSystemService.getData()
        assertFalse(CustomerHelper.isAppSubscriptionActive())
    }
}
