package com.brisatia.domain

// Analytics values: where a screen, an action, a product or a search came from.

data class ReferenceAction(val name: String, val value: String)

data class ReferenceScreen(val name: String, val value: String)

data class ReferenceProduct(
    val catalogId: Long,
    val catalogType: String,
    val title: String?,
    val analyticsCategoryName: String?,
    val analyticsSubcategoryName: String?,
    val catalogPlus: Boolean,
)

/**
 * Has no fields and is not a data class, so each instance equals only itself.
 */
class ReferenceSearch

class ReferenceUtm
