/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry
 * here serves. There is no config server: the defaults come from the app's defaults XML
 * (<defaultsMap><entry><key/><value/></entry>...), a fetch answers with those same values, and
 * activating it makes them the values getString returns. fetchCount tells how many fetches ran.
 */
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {
    private var settings = FirebaseRemoteConfigSettings.Builder().build()
    private var defaults: Map<String, String> = emptyMap()
    private var activated: Map<String, String> = emptyMap()
    private var lastFetchMillis = 0L

    /** How many fetches reached the (stand-in) server. */
    var fetchCount = 0
        private set

    @Synchronized
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    /** Reads the key and value pairs of the XML resource [resourceId]. */
    @Synchronized
    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        val parser = application().resources.getXml(resourceId)
        val values = LinkedHashMap<String, String>()
        var tag: String? = null
        var key = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.END_TAG -> tag = null
                XmlPullParser.TEXT -> if (tag == "key") key = parser.text else if (tag == "value") values[key] = parser.text
            }
        }
        defaults = values
        return Tasks.forResult(null)
    }

    /** The activated value of [key], else its default, else "". */
    @Synchronized
    fun getString(key: String): String = activated[key] ?: defaults[key] ?: ""

    /**
     * Fetches (at most once in the settings' minimum interval) and activates; the result is whether
     * the activated values changed.
     */
    @Synchronized
    fun fetchAndActivate(): Task<Boolean> {
        val now = System.currentTimeMillis()
        if (fetchCount > 0 && now - lastFetchMillis < settings.minimumFetchIntervalInSeconds * 1000) return Tasks.forResult(false)
        fetchCount++
        lastFetchMillis = now
        val changed = activated != defaults
        activated = defaults
        return Tasks.forResult(changed)
    }

    companion object {
        private val instance = FirebaseRemoteConfig()

        /**
         * Works without an initialised FirebaseApp, unlike the library, whose getInstance throws
         * then.
         */
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance

        // The library reads the application context from FirebaseApp; here it is the process's application.
        private fun application(): Context =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
    }
}

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        /** The library's default is 12 hours. */
        var minimumFetchIntervalInSeconds: Long = 43200

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
