/*
 * Serializable snapshot of a store product and its subscription offers, each with its base plan,
 * token and pricing phases.
 */
package br.com.brisatia.ubookapp.model.iab

import kotlinx.serialization.Serializable

@Serializable
data class GoogleIabProductDetailsData(
    val productId: String,
    val title: String,
    val description: String,
    val subscriptionOfferDetailsList: List<GoogleIabSubscriptionOfferData>,
)

@Serializable
data class GoogleIabSubscriptionOfferData(
    val basePlanId: String,
    val offerId: String,
    val offerToken: String,
    val pricingPhaseList: List<GoogleIabPricingPhaseData>,
)
