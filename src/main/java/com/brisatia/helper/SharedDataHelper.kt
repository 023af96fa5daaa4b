package com.brisatia.helper

import android.content.Context
import android.content.SharedPreferences
import com.brisatia.core.ApplicationCore

/** The SDK's local preferences. */
object SharedDataHelper {
    private const val MARKETPLACE = "marketplace"
    /**
     * Events share one file with the other settings, and this prefix keeps their keys apart.
     */
    private const val EVENT = "event:"

    /**
     * Set by initialize(), and any read before that throws UninitializedPropertyAccessException.
     */
    internal lateinit var preferences: SharedPreferences

    /**
     * Calling this again only replaces the handle, because the same file name gives the same
     * preferences.
     */
    internal fun initialize(context: Context) {
        preferences = context.getSharedPreferences("brisatia-sdk", Context.MODE_PRIVATE)
    }

    internal fun getMarketplaceId(): String? = preferences.getString(MARKETPLACE, null)

    /** Keeps the current marketplace for the next start. */
    fun storeMarketplace() {
        preferences.edit().putString(MARKETPLACE, ApplicationCore.shared().marketplace.marketplaceId).apply()
    }

    /** Whether the customer chose to skip completing the registration (adding an e-mail). */
    var updateEmailSkip: Boolean
        get() = preferences.getBoolean("updateEmailSkip", false)
        set(value) = preferences.edit().putBoolean("updateEmailSkip", value).apply()

    /** Marks the event as seen, for the next [seconds]. */
    fun setEventExpireSecondsByName(name: String, seconds: Int) {
        // The expiry instant in epoch milliseconds: 3600 seconds adds 3,600,000 ms to now. The
        // Long multiply keeps large values from overflowing Int.
        preferences.edit().putLong(EVENT + name, System.currentTimeMillis() + seconds * 1000L).apply()
    }

    /**
     * Whether the event was seen and has not expired (the caller then skips it). Otherwise, for a
     * get request, the event is marked as seen now for [seconds]. With [checkSignin] the event is
     * kept apart for each signed-in customer.
     */
    fun getEventCheckExists(name: String, seconds: Int, checkSignin: Boolean, isGetRequest: Boolean): Boolean {
        // Stored under "event:" + name + ":" + customer id.
        val key = if (checkSignin) "$name:${ApplicationCore.shared().customer.customerId}" else name
        // A missing key reads as 0, which is never in the future, so an unseen event is not
        // skipped.
        if (preferences.getLong(EVENT + key, 0L) > System.currentTimeMillis()) return true
        // Only a get marks the event, so other requests can check it without using it up.
        if (isGetRequest) setEventExpireSecondsByName(key, seconds)
        return false
    }

    fun setFirebasePushNotificationToken(token: String) = preferences.edit().putString("pushToken", token).apply()


    // Player and network settings (the forward and rewind steps in seconds)
    fun getPlayerFowardTime(): Int = preferences.getInt("playerForwardTime", 30)
    fun setPlayerFowardTime(seconds: Int) = preferences.edit().putInt("playerForwardTime", seconds).apply()
    fun getPlayerRewindTime(): Int = preferences.getInt("playerRewindTime", 30)
    fun setPlayerRewindTime(seconds: Int) = preferences.edit().putInt("playerRewindTime", seconds).apply()
    /**
     * A multiplier, where 1 plays at normal pace.
     */
    fun getPlayerSpeedValue(): Float = preferences.getFloat("playerSpeed", 1f)
    fun setPlayerSpeedValue(speed: Float) = preferences.edit().putFloat("playerSpeed", speed).apply()
    /**
     * Both Wi-Fi limits are on until the customer turns them off.
     */
    fun getDownloadOnlyOnWifi(): Boolean = preferences.getBoolean("downloadOnlyOnWifi", true)
    fun setDownloadOnlyOnWifi(value: Boolean) = preferences.edit().putBoolean("downloadOnlyOnWifi", value).apply()
    fun getAutoPlayOnlyOnWifi(): Boolean = preferences.getBoolean("autoPlayOnlyOnWifi", true)
    fun setAutoPlayOnlyOnWifi(value: Boolean) = preferences.edit().putBoolean("autoPlayOnlyOnWifi", value).apply()
    fun getStartOnKidsMode(): Boolean = preferences.getBoolean("startOnKidsMode", false)
    fun setStartOnKidsMode(value: Boolean) = preferences.edit().putBoolean("startOnKidsMode", value).apply()
}
