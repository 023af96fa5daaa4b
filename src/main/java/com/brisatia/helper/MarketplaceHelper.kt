package com.brisatia.helper

import com.brisatia.core.ApplicationCore

/** Base URLs of the current marketplace, under the hosts that the settings name. */
object MarketplaceHelper {
    fun getMarketplaceUrl(): String = Settings.get("brisatia.web.url") + "/" + ApplicationCore.shared().marketplace.marketplaceId

    fun getMarketplaceMediaUrl(): String = Settings.get("brisatia.media.url")
}
