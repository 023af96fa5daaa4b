/*
 * Serializable record of one pricing phase, keeping a display price beside its micro-unit amount,
 * currency, billing period and recurrence mode.
 */
package br.com.brisatia.ubookapp.model.iab

import kotlinx.serialization.Serializable

@Serializable
data class GoogleIabPricingPhaseData(
    val formattedPrice: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
    val billingPeriod: String,
    val recurrenceMode: Int,
)
