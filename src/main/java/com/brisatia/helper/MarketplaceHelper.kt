package com.brisatia.helper

import com.brisatia.core.ApplicationCore

/** Base URLs of the current marketplace, on the backend that the settings name. */
object MarketplaceHelper {
    /**
     * Built on the same base as Marketplace.faqUrl, so both follow brisatia.server.url.
     */
    fun getMarketplaceUrl(): String = Settings.get("brisatia.server.url") + "/web/" + ApplicationCore.shared().marketplace.marketplaceId

    fun getMarketplaceMediaUrl(): String = Settings.get("brisatia.server.url") + "/media"
}
