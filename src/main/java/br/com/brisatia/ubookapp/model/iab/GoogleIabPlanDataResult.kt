/*
 * Serializable result holding a tag, a list of product details and an error string encoded through
 * a custom serializer.
 */
package br.com.brisatia.ubookapp.model.iab

import kotlinx.serialization.Serializable

@Serializable
data class GoogleIabPlanDataResult(
    val tag: String,
    val data: List<GoogleIabProductDetailsData>,
    @Serializable(with = SanitizedStringSerializer::class)
    val error: String,
)
