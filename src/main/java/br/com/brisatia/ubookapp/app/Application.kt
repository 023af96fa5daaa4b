package br.com.brisatia.ubookapp.app

import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.theme.DarkTheme
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import com.brisatia.core.ApplicationCore
import com.cioccarellia.kite.Kite

class Application : android.app.Application() {

    /** The app's process-wide display state. */
    class AppData {
        lateinit var currentTheme: BaseTheme
    }

    val appData = AppData()

    override fun onCreate() {
        super.onCreate()
        instance = this
        appData.currentTheme = DarkTheme()
        Kite.fly(this)
        ApplicationCore.initialize(this, EnvironmentUtil.getDeviceData(), EnvironmentUtil.initializationData)
    }

    companion object {
        @get:JvmName("instance")
        lateinit var instance: Application
            private set

        @JvmStatic
        fun getInstance(): Application = instance
    }
}
