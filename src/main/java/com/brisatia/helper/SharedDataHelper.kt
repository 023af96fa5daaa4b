package com.brisatia.helper

import android.content.Context
import android.content.SharedPreferences
import com.brisatia.core.ApplicationCore

/** The SDK's local preferences. */
object SharedDataHelper {
    private const val MARKETPLACE = "marketplace"

    private lateinit var preferences: SharedPreferences

    internal fun initialize(context: Context) {
        preferences = context.getSharedPreferences("brisatia-sdk", Context.MODE_PRIVATE)
    }

    internal fun getMarketplaceId(): String? = preferences.getString(MARKETPLACE, null)

    /** Keeps the current marketplace for the next start. */
    fun storeMarketplace() {
        preferences.edit().putString(MARKETPLACE, ApplicationCore.shared().marketplace.marketplaceId).apply()
    }
}
