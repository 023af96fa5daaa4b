package com.brisatia.domain

/** The SDK's start parameters: the app id, the client name and the cache folder. */
data class InitializationData(
    val appId: String,
    val name: String,
    val cacheDirectory: String,
    val environment: Int,
    val debug: Boolean,
)
