package br.com.brisatia.ubookapp

import android.app.Activity
import android.content.Intent
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf

/** Starts the app's screens the way Android does: the launcher intent, then each intent a screen starts. */
object AppLaunch {
    val application: android.app.Application get() = ApplicationProvider.getApplicationContext()

    fun launcher(): ActivityScenario<Activity> =
        ActivityScenario.launch(application.packageManager.getLaunchIntentForPackage(application.packageName)!!)

    /** The intent the app started last, or null. */
    fun nextStarted(): Intent? = shadowOf(application).nextStartedActivity

    /** Starts what the app started last, as the system would. */
    fun followNext(): ActivityScenario<Activity> = ActivityScenario.launch(nextStarted()!!)
}
