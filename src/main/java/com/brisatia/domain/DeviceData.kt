package com.brisatia.domain

/** The device and app description handed to the SDK when it starts. */
data class DeviceData(
    val deviceId: String,
    val model: String,
    val systemName: String,
    val systemVersion: String,
    val deviceName: String,
    val systemId: String,
    val appVersion: String,
    val appShortVersion: String,
    val appName: String,
    val screenWidth: Float,
    val screenHeight: Float,
    val screenScale: Float,
    val platform: String,
    val language: String,
    val installationId: String,
    val country: String,
    val store: String,
)
