/*
 * Reads page-layout strings from Firebase Remote Config, keyed first by marketplace and screen and
 * then by layout id. enable must be called first. It assigns remoteConfig, sets a zero fetch
 * interval and XML defaults without waiting, and sets isEnabled. Until then, lookups return an
 * empty string and fetches do nothing, which also keeps the lateinit field from being read too
 * soon. reloadParams uses a SharedDataHelper check to decide when to refetch, and then redoes the
 * setup in awaited form before activating new values.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import br.com.brisatia.ubookapp.R

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.SharedDataHelper
import com.brisatia.util.Logger

import kotlinx.coroutines.tasks.await

object FirebaseRemoteConfigUtil {

    /**
     * Only enable sets this; every read of remoteConfig sits behind it.
     */
    var isEnabled = false
        private set

    lateinit var remoteConfig: FirebaseRemoteConfig

    /**
     * Passed to SharedDataHelper as the window within which a recorded "remote-config" event skips
     * a refetch.
     */
    var cacheTime = 43200

    fun enable(context: Context?) {
        remoteConfig = Firebase.remoteConfig

        val configSettings = remoteConfigSettings {
            // A zero interval stops Firebase from serving a cached fetch, so how often a fetch
            // happens depends only on reloadParams' check.
            minimumFetchIntervalInSeconds = 0
        }
        remoteConfig.setConfigSettingsAsync(configSettings)

        // Neither task is awaited, so just after enable the lookups may still return values from
        // before these settings and defaults were applied.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        isEnabled = true

        Logger.d("[FirebaseRemoteConfig : enable] Enabled")
    }

    /**
     * Repeats enable's setup but awaits both tasks, so the fetch that follows runs with the
     * settings and defaults in place.
     */
    private suspend fun configure() {
        Logger.d("[FirebaseRemoteConfig : configure]")

        remoteConfig = Firebase.remoteConfig

        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 0
        }
        remoteConfig.setConfigSettingsAsync(configSettings).await()

        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults).await()
    }

    fun getCurrentRemoteConfigForScreen(screenName: String): String {
        var layoutId = ""
        val marketplaceId = ApplicationCore.shared().marketplace?.marketplaceId ?: ""
        // For marketplace "br" and screen "home" the key is "featured_data_br_home"; with no
        // marketplace it becomes "featured_data__home".
        val layoutIdIndex = "featured_data_${marketplaceId}_${screenName}"

        if (isEnabled) {
            layoutId = remoteConfig.getString(layoutIdIndex)
            if (layoutId.isNotEmpty()) return layoutId
        }

        // A disabled state and a missing or empty value both return "", so callers cannot tell
        // them apart.
        return ""
    }

    fun getCurrentRemoteConfigForLayout(layoutId: String): String {
        // For layoutId "abc" the key is "page_layout_abc", usually the value returned by
        // getCurrentRemoteConfigForScreen.
        val layoutIdentifier = "page_layout_${layoutId}"

        if (isEnabled) {
            val layoutData = remoteConfig.getString(layoutIdentifier)
            if (layoutData.isNotEmpty()) return layoutData
        }

        return ""
    }

    private suspend fun fetchAndActivate() {
        if (!isEnabled) return

        configure()

        try {
            val task = remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val updated = task.result
                    Logger.d("[FirebaseRemoteConfig : fetchAndActivate] Params updated: $updated (S: ${task.isSuccessful} | CA: ${task.isCanceled} | CO: ${task.isComplete})")
                } else {
                    Logger.d("[FirebaseRemoteConfig : fetchAndActivate] Fetch failed")
                }
            }
            // await suspends until the task finishes and throws on failure; the catch below turns
            // that into an error log, so callers never see the exception.
            task.await()
        } catch (e: Exception) {
            Logger.e("[FirebaseRemoteConfig : fetchAndActivate] Error when fetch: ${e.message}")
        }
    }

    suspend fun reloadParams() {
        val shouldProcess = SharedDataHelper.getEventCheckExists("remote-config", cacheTime, checkSignin = true, isGetRequest = true)
        // A fetch happens only when the helper reports that no recent event exists.
        if (!shouldProcess) {
            Logger.i("[FirebaseRemoteConfig : reloadParams] Firebase remote config params reloaded")
            fetchAndActivate()
        }
    }

}
