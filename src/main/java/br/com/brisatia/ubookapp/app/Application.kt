package br.com.brisatia.ubookapp.app

import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.theme.DarkTheme
import br.com.brisatia.ubookapp.utils.CrashlyticsUtils
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.FacebookUtils
import br.com.brisatia.ubookapp.utils.FirebaseRemoteConfigUtil
import com.brisatia.core.ApplicationCore
import com.cioccarellia.kite.Kite

class Application : android.app.Application() {

    /** The app's process-wide display state. */
    class AppData {
        lateinit var currentTheme: BaseTheme

        /** Whether the screen is a tablet's (600 dp wide or more at its narrowest). */
        val isTablet: Boolean get() = instance.resources.configuration.smallestScreenWidthDp >= 600
    }

    val appData = AppData()

    override fun onCreate() {
        super.onCreate()
        instance = this
        appData.currentTheme = DarkTheme()
        Kite.fly(this)
        val core = ApplicationCore.initialize(this, EnvironmentUtil.getDeviceData(), EnvironmentUtil.initializationData)
        CrashlyticsUtils.enable(this)
        CrashlyticsUtils.storeSDKData(core.initializationData, core.deviceData)
        FirebaseRemoteConfigUtil.enable(this)
        FacebookUtils.enable(this)
    }

    companion object {
        @get:JvmName("instance")
        lateinit var instance: Application
            private set

        @JvmStatic
        fun getInstance(): Application = instance
    }
}
