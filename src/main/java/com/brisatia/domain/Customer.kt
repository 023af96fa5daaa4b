package com.brisatia.domain

import kotlinx.serialization.Serializable

/** The account record the backend returns at login and on a data refresh. */
@Serializable
data class Customer(
    val customerId: Long = 0L,
    val name: String = "",
    val nickname: String = "",
    val email: String = "",
    val facebookId: String? = null,
    val marketplace: String = "",
    val marketplaceId: String = "",
    val subscription: Subscription? = null,
    val subscriptionCaption: String? = null,
    val hasPlanChange: Boolean = false,
    val hasLicenses: Boolean = false,
    val bundleDigitalLicenses: List<Long> = emptyList(),
    /** The catalogue ids the customer holds a licence for. */
    val licensedCatalogIds: List<Long> = emptyList(),
)

/** The customer's subscription to the app, as the backend returns it. */
@Serializable
data class Subscription(
    val planName: String = "",
    val active: Boolean = false,
)
