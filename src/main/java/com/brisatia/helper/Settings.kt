package com.brisatia.helper

import java.util.Properties

/**
 * The SDK's settings: `brisatia-sdk.properties` on the class path, each key overridden by a Java
 * system property of the same name (so runs and tests can point the SDK at this machine).
 */
internal object Settings {
    /**
     * A missing resource leaves this empty, so only system properties apply.
     */
    private val file = Properties().apply {
        Settings::class.java.classLoader?.getResourceAsStream("brisatia-sdk.properties")?.use { load(it) }
    }

    /**
     * Never null: an unset key gives an empty string.
     */
    fun get(key: String): String = System.getProperty(key) ?: file.getProperty(key) ?: ""
}
