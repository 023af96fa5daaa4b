package br.com.brisatia.ubookapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts the app's screens the way Android does: the launcher intent, then each intent a screen starts. */
object AppLaunch {
    val application: android.app.Application get() = ApplicationProvider.getApplicationContext()

    fun launcher(): ActivityScenario<Activity> =
        ActivityScenario.launch(application.packageManager.getLaunchIntentForPackage(application.packageName)!!)

    /** The intent the app started last, or null. */
    fun nextStarted(): Intent? = shadowOf(application).nextStartedActivity

    /** Starts what the app started last, as the system would. */
    fun followNext(): ActivityScenario<Activity> = ActivityScenario.launch(nextStarted()!!)

    /** Runs the main thread until the condition holds (background work answers on it). */
    fun waitUntil(state: () -> Any? = { null }, condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out at ${state()}")
    }

    /** Waits for the app to start another screen, and gives its class name. */
    fun waitForNextScreen(): String {
        waitUntil({ dialogMessage() }) { shadowOf(application).peekNextStartedActivity() != null }
        return shadowOf(application).peekNextStartedActivity().component!!.className
    }

    /** The message of the dialog on screen. */
    fun dialogMessage(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(R.id.dialog_message)?.text?.toString()
}
