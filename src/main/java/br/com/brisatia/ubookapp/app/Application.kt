/*
 * Sets up process-wide state at launch: the default theme, Kite, activity tracking, the core
 * library, the saved Wi-Fi choices, and the crash, remote configuration and Facebook services.
 * Other code reaches the one instance through the companion.
 */
package br.com.brisatia.ubookapp.app

import android.app.Activity
import android.os.Bundle
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.theme.DarkTheme
import br.com.brisatia.ubookapp.utils.CrashlyticsUtils
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.FacebookUtils
import br.com.brisatia.ubookapp.utils.FirebaseRemoteConfigUtil
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.SharedDataHelper
import com.cioccarellia.kite.Kite

class Application : android.app.Application() {

    /** The app's process-wide display state. */
    class AppData {
        /**
         * Set in onCreate; reading it earlier throws, since it is lateinit.
         */
        lateinit var currentTheme: BaseTheme
        var isCurrentNetworkChoiceAsWifi = true
        var isCurrentAutoPlayOnlyOnWifi = true
        /** Whether the screen is a tablet's (600 dp wide or more at its narrowest). */
        val isTablet: Boolean get() = instance.resources.configuration.smallestScreenWidthDp >= 600
    }

    /** Keeps the activity on screen. */
    class LifecycleManager : ActivityLifecycleCallbacks {
        /**
         * The resumed activity, or null while none is resumed.
         */
        var currentActivity: Activity? = null
            private set

        override fun onActivityResumed(activity: Activity) {
            currentActivity = activity
        }

        override fun onActivityPaused(activity: Activity) {
            // Cleared only when the paused activity is the current one, so a pause arriving after
            // the next activity resumed does not wipe it.
            if (currentActivity === activity) currentActivity = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    val appData = AppData()

    val lifecycleManager = LifecycleManager()

    override fun onCreate() {
        super.onCreate()
        // Assigned first, because isTablet and getInstance read it and would throw before it is
        // set.
        instance = this
        // Every launch starts with the dark theme.
        appData.currentTheme = DarkTheme()
        Kite.fly(this)
        registerActivityLifecycleCallbacks(lifecycleManager)
        // The core's initialization and device data are handed to Crashlytics below.
        val core = ApplicationCore.initialize(this, EnvironmentUtil.getDeviceData(), EnvironmentUtil.initializationData)
        // The saved Wi-Fi choices are copied into AppData once, at launch.
        appData.isCurrentNetworkChoiceAsWifi = SharedDataHelper.getDownloadOnlyOnWifi()
        appData.isCurrentAutoPlayOnlyOnWifi = SharedDataHelper.getAutoPlayOnlyOnWifi()
        CrashlyticsUtils.enable(this)
        CrashlyticsUtils.storeSDKData(core.initializationData, core.deviceData)
        FirebaseRemoteConfigUtil.enable(this)
        FacebookUtils.enable(this)
    }

    companion object {
        /**
         * JvmName makes Java see the getter as instance(), which keeps it from clashing with the
         * explicit getInstance() below.
         */
        @get:JvmName("instance")
        lateinit var instance: Application
            private set

        /**
         * JvmStatic exposes it to Java as a static method of Application.
         */
        @JvmStatic
        fun getInstance(): Application = instance
    }
}
