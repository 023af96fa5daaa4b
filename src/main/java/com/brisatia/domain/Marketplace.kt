package com.brisatia.domain

import com.brisatia.helper.Settings
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One store (country) of the service with its feature switches. `title` and `imageResource` are
 * the suffixes of the app's `marketplace_title_<title>` string and `ic_marketplace_<imageResource>`
 * drawable.
 */
@Serializable
data class Marketplace(
    val marketplaceId: String,
    val title: String,
    val imageResource: String,
    val hidden: Boolean = false,
    val hasSignup: Boolean = false,
    val hasFacebookLogin: Boolean = false,
    val hasGoogleLogin: Boolean = false,
    val hasKidsMode: Boolean = false,
    val hasGoogleSubscription: Boolean = false,
    val hasVoucherSubscription: Boolean = false,
    val hasRadioContent: Boolean = false,
    val hasNewsContent: Boolean = false,
    @SerialName("faqPath") private val faqPath: String = "",
) {
    /** The FAQ page, on the marketplace's web pages; empty when it has none. */
    val faqUrl: String
        get() = if (faqPath.isEmpty()) "" else Settings.get("brisatia.server.url") + "/web/" + marketplaceId + "/" + faqPath
}
