/*
 * Robolectric tests drive the settings screen through its preferences and check what the app
 * stores, shows or starts as a result. Each test launches SettingsActivity and takes the
 * SettingsFragment from the fragment_placeholder container. It then clicks rows or picks list
 * values, and checks stored settings, dialog messages, started intents or log lines. BackendRule
 * supplies the server whose URL the subscription pages are compared with. One test registers the
 * test object itself on EventBus to catch the store's purchase answer, then posts it again while
 * the screen is stopped.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.test.core.app.ActivityScenario
import br.com.brisatia.ubookapp.AppLaunch
import br.com.brisatia.ubookapp.AppLaunch.dialogMessage
import br.com.brisatia.ubookapp.AppLaunch.waitUntil
import br.com.brisatia.ubookapp.BackendRule
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.event.EventProcessIAPPurchasesFinished
import br.com.brisatia.ubookapp.ui.activity.SettingsActivity
import br.com.brisatia.ubookapp.ui.activity.VoucherActivity
import com.brisatia.helper.SharedDataHelper
import com.brisatia.io.FileHelper
import com.brisatia.repository.Database
import com.brisatia.systemservice.CustomerSystemService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    /**
     * Each test gets its own backend, and its server URL is the prefix the logged subscription
     * page addresses must end with.
     */
    @get:Rule
    val backend = BackendRule()

    /**
     * Runs the body on the main thread with the fragment, then closes the scenario, so checks
     * written after the block see only what the closed screen left behind, such as stored settings
     * or started intents.
     */
    private fun settings(test: (SettingsFragment) -> Unit) =
        ActivityScenario.launch<SettingsActivity>(Intent(AppLaunch.application, SettingsActivity::class.java)).use { scenario ->
            scenario.onActivity { test(it.supportFragmentManager.findFragmentById(R.id.fragment_placeholder) as SettingsFragment) }
        }

    /**
     * Gives null when no preference has the key; callers apply !! so a missing row fails the test
     * at once.
     */
    private fun SettingsFragment.pref(key: String): Preference? = findPreference(key)

    /** Picks a value in a list, as its dialog does. */
    private fun ListPreference.choose(value: String) {
        // The value is stored only if the change listener accepts it, so a listener that refuses
        // keeps the old value, just as the real dialog would.
        if (callChangeListener(value)) this.value = value
    }

    @Test
    fun settingsShowVersionsAndKeepTheChoices() {
        // The first launch changes five settings and the second reads three of them back as
        // labels, so the values must survive the activity being closed.
        settings { fragment ->
            assertEquals("APP 1.0.0 (1)", fragment.pref("prefCategoryBuildNumber")!!.summary)
            assertEquals("SDK 1.0.0", fragment.pref("prefCategorySDKVersion")!!.summary)
            // The expected Android line depends on the SDK level the test runs under.
            assertEquals("ANDROID 15 API 35", fragment.pref("prefCategoryAndroidVersion")!!.summary)
            (fragment.pref("forwardPref") as ListPreference).choose("15")
            (fragment.pref("speedPref") as ListPreference).choose("1.5")
            (fragment.pref("prefChoiceOfDownloadNetwork") as CheckBoxPreference).performClick()
            (fragment.pref("prefChoiceOfVideoAutoPlay") as CheckBoxPreference).performClick()
            (fragment.pref("prefChoiceOfKidsModeOnly") as CheckBoxPreference).performClick()
        }
        // One click toggles each checkbox, so after one click the two Wi-Fi options read false and
        // kids mode reads true.
        assertEquals(15, SharedDataHelper.getPlayerFowardTime())
        assertEquals(1.5f, SharedDataHelper.getPlayerSpeedValue())
        assertFalse(SharedDataHelper.getDownloadOnlyOnWifi())
        assertFalse(SharedDataHelper.getAutoPlayOnlyOnWifi())
        assertTrue(SharedDataHelper.getStartOnKidsMode())
        settings { fragment ->
            assertEquals("15 segundos", (fragment.pref("forwardPref") as ListPreference).entry)
            // The rewind list was never touched, so this is the label of its default value.
            assertEquals("30 segundos", (fragment.pref("rewindPref") as ListPreference).entry)
            // entry is the label for the stored value, so a speed of 1.5 is shown as "1,5x" with a
            // comma.
            assertEquals("1,5x", (fragment.pref("speedPref") as ListPreference).entry)
        }
    }

    @Test
    fun storageCleanAndHelp() {
        // A chapter file for catalog 101, chapter 10101 is written first, so the clean can be seen
        // deleting it.
        val download = FileHelper.getChapterFile(101, 10101).apply { parentFile!!.mkdirs(); writeText("x") }
        settings { fragment ->
            fragment.pref("storageClean")!!.performClick()
            assertEquals("Deseja apagar todos os arquivos baixados?", dialogMessage())
            // Pressing NO must leave the file in place. OK then runs the deletion, which is only
            // checked once its result message has appeared.
            ShadowDialog.getLatestDialog().requireViewById<android.view.View>(R.id.btDialogNO).performClick()
            assertTrue(download.exists())
            fragment.pref("storageClean")!!.performClick()
            ShadowDialog.getLatestDialog().requireViewById<android.view.View>(R.id.btDialogOk).performClick()
            waitUntil { dialogMessage() == "Os arquivos baixados foram apagados." }
            assertFalse(download.exists())

            // The help row starts an intent that carries the mail intent in EXTRA_INTENT, and it
            // is read only after the scenario has closed.
            fragment.pref("prefCategoryHelp")!!.performClick()
        }
        val email = AppLaunch.nextStarted()!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("SDK: 1.0.0"))
    }

    @Test
    fun subscriptionRows() {
        // The subscription rows are used with a customer signed in.
        CustomerSystemService.login("ana@brisatia.example", "ana12345")
        settings { fragment ->
            for ((key, page) in listOf("subscriptionDetails" to "viewSubscriptionDetails", "cancelSubscription" to "viewCancelSubscription")) {
                fragment.pref(key)!!.performClick()
                val popup = ShadowDialog.getLatestDialog()
                assertTrue(popup.isShowing)
                // The popup's web view must expose a JavaScript interface under the name Android.
                assertNotNull(shadowOf(popup.requireViewById<WebView>(R.id.webView)).getJavascriptInterface("Android"))
                // The page is posted to (Robolectric's web view keeps no posted address: the service logs it).
                assertTrue(ShadowLog.getLogsForTag("Brisatia").last().msg.endsWith(backend.server.url + "/web/br/backend/" + page))
                // Dismissed before the next row opens its own popup.
                popup.dismiss()
            }
            fragment.pref("useVoucher")!!.performClick()
            assertEquals(VoucherActivity::class.java.name, AppLaunch.nextStarted()!!.component!!.className)
            fragment.pref("manageGoogleSubscriptions")!!.performClick()
            assertEquals("market://details?id=br.com.brisatia.ubookapp", AppLaunch.nextStarted()!!.dataString)

            // With no store on this device the restore finds nothing.
            fragment.pref("retrieveGooglePurchases")!!.performClick()
            // The restore reports its result later, so the test waits for the message instead of
            // reading it right away.
            waitUntil({ dialogMessage() }) { dialogMessage() == "Nenhuma compra encontrada nesta loja." }
        }
    }

    /**
     * Set by the subscriber below; it stays null until the store has answered.
     */
    private var storeAnswer: EventProcessIAPPurchasesFinished? = null

    /** Holds the store's answer back from the screen. */
    @Subscribe(priority = 1)
    fun holdTheStoreAnswer(event: EventProcessIAPPurchasesFinished) {
        // With priority 1 this runs before subscribers of the default priority 0, and cancelling
        // delivery keeps the event from reaching them, so the screen misses this first answer.
        storeAnswer = event
        EventBus.getDefault().cancelEventDelivery(event)
    }

    @Test
    fun theRestoreAnsweredWhileAwayIsShownOnReturn() {
        // Launched here rather than through settings() because the test has to move the lifecycle
        // between steps.
        ActivityScenario.launch<SettingsActivity>(Intent(AppLaunch.application, SettingsActivity::class.java)).use { scenario ->
            EventBus.getDefault().register(this)
            scenario.onActivity { (it.supportFragmentManager.findFragmentById(R.id.fragment_placeholder) as SettingsFragment).pref("retrieveGooglePurchases")!!.performClick() }
            waitUntil { storeAnswer != null }
            EventBus.getDefault().unregister(this)
            // The store answers once the user has left the app.
            scenario.moveToState(Lifecycle.State.CREATED)
            // Posted again with the test unregistered, so it now reaches the stopped screen.
            EventBus.getDefault().post(storeAnswer)
            scenario.moveToState(Lifecycle.State.RESUMED)
            // The message must still appear after the return to RESUMED, so an answer that arrives
            // while stopped is not lost.
            waitUntil({ dialogMessage() }) { dialogMessage() == "Nenhuma compra encontrada nesta loja." }
        }
    }

    @Test
    fun leavingDuringTheStorageCleanCrashesNothing() {
        // Synchronized because the handler may be called from any thread that fails.
        val crashes = Collections.synchronizedList(mutableListOf<Throwable>())
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught errors on any thread are collected instead of ending the run. The finally block
        // puts the old handler back so other tests keep it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            ActivityScenario.launch<SettingsActivity>(Intent(AppLaunch.application, SettingsActivity::class.java)).use { scenario ->
                // The deletion waits for the database, so the user leaves before it ends.
                Database.db.beginTransaction()
                scenario.onActivity { activity ->
                    (activity.supportFragmentManager.findFragmentById(R.id.fragment_placeholder) as SettingsFragment).pref("storageClean")!!.performClick()
                    ShadowDialog.getLatestDialog().requireViewById<android.view.View>(R.id.btDialogOk).performClick()
                }
                // DESTROYED comes before endTransaction, so the deletion goes on only after the
                // screen is gone.
                scenario.moveToState(Lifecycle.State.DESTROYED)
                Database.db.endTransaction()
                // 25 rounds of main looper idling with 20 ms sleeps, about half a second, give
                // background work and its posted callbacks time to run and throw.
                repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        // Comparing with an empty list puts any collected error into the failure message.
        assertEquals(listOf<Throwable>(), crashes)
    }
}
