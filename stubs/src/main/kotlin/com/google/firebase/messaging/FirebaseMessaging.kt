/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which no registry
 * here serves. There is no messaging server: the device token is generated once per process, and
 * messages reach a FirebaseMessagingService only when something calls its onMessageReceived.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val deviceToken = UUID.randomUUID().toString()

    /** This device's push token. */
    val token: Task<String>
        get() = Tasks.forResult(deviceToken)

    companion object {
        private val instance = FirebaseMessaging()

        // Works without an initialised FirebaseApp; the library's getInstance throws then.
        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}

/** A push message: its data fields and, when it has one, its notification part. */
class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?)
}

/** Base of the app's service that receives push messages. */
abstract class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(message: RemoteMessage) {}
}
