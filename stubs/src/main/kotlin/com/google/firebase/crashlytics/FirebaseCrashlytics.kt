/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry
 * here serves: one process-wide instance that keeps the collection switch, the user id and the
 * custom keys set on it, for reading back; nothing is sent anywhere.
 */
package com.google.firebase.crashlytics

import java.util.Collections

class FirebaseCrashlytics private constructor() {
    /** Whether collection was switched on. */
    var collectionEnabled = false
        private set

    /** The user id set last. */
    var currentUserId: String? = null
        private set

    private val keys: MutableMap<String, Any?> = Collections.synchronizedMap(LinkedHashMap())

    /** The custom keys set so far, by name. */
    val customKeys: Map<String, Any?> get() = synchronized(keys) { keys.toMap() }

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    fun setUserId(identifier: String?) {
        currentUserId = identifier
    }

    /**
     * Crashlytics also takes Int, Float and Double custom keys; this stub does not.
     */
    fun setCustomKey(key: String, value: String?) {
        keys[key] = value
    }

    fun setCustomKey(key: String, value: Boolean) {
        keys[key] = value
    }

    fun setCustomKey(key: String, value: Long) {
        keys[key] = value
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
