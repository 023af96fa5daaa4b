/*
 * Handles push notifications in two independent steps that share no state. registerInBackground
 * asks Firebase for the messaging token. On success it saves the token and sends it, with the
 * customer token, to the push service in a coroutine on Dispatchers.IO. That coroutine is launched
 * from this object's own Main-dispatcher scope. createPushNotificationsObject reads a data Bundle
 * into a PushNotification, filling any empty title, message and ticker fields first from the
 * RemoteMessage's notification payload and then from the "nt" and "nm" keys.
 */
package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.os.Bundle

import br.com.brisatia.ubookapp.model.PushNotification

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage

import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.PushSystemService
import com.brisatia.util.Logger

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * The scope has no Job and is not tied to any Activity lifecycle, so coroutines launched from it
 * are not cancelled when the caller goes away.
 */
object PushNotificationUtils : CoroutineScope {
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    fun registerInBackground(context: Activity?) {

        // A null activity skips registration entirely; a non-null one is used only as this gate
        // and is not passed on.
        context?.let {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                val newToken = token.toString()

                // The Firebase success listener is delivered on the main thread, so the storing
                // and the network registration are moved to Dispatchers.IO.
                launch(Dispatchers.IO) {
                    Logger.d(String.format(Locale.getDefault(),"[PushNotificationUtils : registerInBackground] New push notification token: %s", newToken))

                    // The token is saved locally before registerToken runs, so it stays stored
                    // even if that call throws.
                    SharedDataHelper.setFirebasePushNotificationToken(newToken)
                    PushSystemService.registerToken(newToken, CustomerHelper.getToken())
                }
            }
        }
    }

    fun createPushNotificationsObject(remoteMessage: RemoteMessage?, data: Bundle): PushNotification {
        var pushMessage = data.getString("message")
        val pushMethodType = data.getString("mt")

        var pushTitle = data.getString("title")
        val pushVibrate = data.getString("vibrate")
        val pushSound = data.getString("sound")
        val pushUrl = data.getString("url")
        val pushCatalogID = data.getString("catalog-id")

        var pushTickerTitle = data.getString("tt")
        var pushTickerMessage = data.getString("stt")

        // Notification values only fill fields that are still null or empty after the bundle was
        // read, and an empty notification string never replaces anything. For example, a bundle
        // "title" of "" with a notification title of "Hi" yields "Hi" for both the title and the
        // ticker title.
        remoteMessage?.notification?.let { notification ->
            notification.title?.let { notificationTitle ->
                if (pushTitle.isNullOrEmpty() && notificationTitle.isNotEmpty()) {
                    pushTitle = notificationTitle
                }
                if (pushTickerTitle.isNullOrEmpty() && notificationTitle.isNotEmpty()) {
                    pushTickerTitle = notificationTitle
                }
            }

            notification.body?.let { notificationBody ->
                if (pushMessage.isNullOrEmpty() && notificationBody.isNotEmpty()) {
                    pushMessage = notificationBody
                }
                if (pushTickerMessage.isNullOrEmpty() && notificationBody.isNotEmpty()) {
                    pushTickerMessage = notificationBody
                }
            }
        }

        // Adiciona no título da notificação, caso esteja vindo por outro campo (pode ser que outro campo esteja vindo)
        val nt: String? = data.getString("nt")
        // "nt" is checked after the notification payload, so it applies only when neither the
        // bundle "title" nor the notification title gave a non-empty value. For example, a missing
        // "title", a notification title "A" and nt "B" give the title "A".
        if (nt != null && ((pushTitle == null || pushTitle.isEmpty() )) && nt.isNotEmpty()) {
            pushTitle = nt
        }
        if (nt != null && ((pushTickerTitle == null || pushTickerTitle.isEmpty() )) && nt.isNotEmpty()) {
            pushTickerTitle = nt
        }
        // Adiciona no messagem da notificação, caso esteja vindo por outro campo (pode ser que outro campo esteja vindo)
        val nm: String? = data.getString("nm")
        // "nm" is the last fallback for the message and ticker message, after the bundle
        // "message"/"stt" keys and the notification body.
        if (nm != null && ((pushMessage == null || pushMessage.isEmpty() )) && nm.isNotEmpty()) {
            pushMessage = nm
        }
        if (nm != null && ((pushTickerMessage == null || pushTickerMessage.isEmpty() )) && nm.isNotEmpty()) {
            pushTickerMessage = nm
        }

        val pushNotification = PushNotification()
        pushNotification.setMethodType(pushMethodType)
        // Every field except the method type falls back to an empty string, so only the method
        // type can be null on the returned object.
        pushNotification.setTitle(pushTitle ?: "")
        pushNotification.setMessage(pushMessage ?: "")
        pushNotification.setCatalogId(pushCatalogID ?: "")
        pushNotification.setUrl(pushUrl ?: "")
        pushNotification.setTickerTitle(pushTickerTitle ?: "")
        pushNotification.setTickerMessage(pushTickerMessage ?: "")
        pushNotification.setVibrate(pushVibrate ?: "")
        pushNotification.setSound(pushSound ?: "")
        return pushNotification
    }
}
