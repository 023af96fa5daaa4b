package com.brisatia.domain

import kotlinx.serialization.Serializable

/** One catalogue item (audiobook, e-book, podcast, video...), as the backend returns it. */
@Serializable
data class Product(
    val catalogId: Long = 0L,
    val catalogType: String = "",
    val engine: String = "",
    val title: String? = null,
    val author: String? = null,
    val publisher: String? = null,
    val narrator: String? = null,
    val synopsis: String? = null,
    val coverImage: String? = null,
    val serieId: Long = 0L,
    val isSerie: Boolean = false,
    val sampleAudio: String? = null,
    val businessModelCustomerSale: Boolean = false,
    val mainSubscriptionPlanId: Long = 0L,
    val suggestedPlans: List<Plan> = emptyList(),
    val analyticsCategoryName: String? = null,
    val analyticsSubcategoryName: String? = null,
    val catalogPlus: Boolean = false,
)

/** A subscription plan suggested for a product. */
@Serializable
data class Plan(
    val planId: Long = 0L,
    val price: String = "",
    val trialPeriod: Int = 0,
    val currency: String = "",
)
