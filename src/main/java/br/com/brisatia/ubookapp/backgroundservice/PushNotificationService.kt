/*
 * Builds one notification per message: the data payload is copied into a Bundle,
 * PushNotificationUtils turns the message and bundle into a push object, and that object's getters
 * give the text, ticker and tap target.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.activity.WebViewActivity
import br.com.brisatia.ubookapp.ui.product.details.views.activity.ProductDetailsActivity
import br.com.brisatia.ubookapp.utils.PushNotificationUtils
import com.brisatia.domain.Product
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** Receives the push messages and shows each one as a notification that opens what it names. */
class PushNotificationService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        // Each data value is stored as a string under its own key.
        val data = Bundle().apply { message.data.forEach { (key, value) -> putString(key, value) } }
        val push = PushNotificationUtils.createPushNotificationsObject(message, data)

        val manager = getSystemService(NotificationManager::class.java)!!
        // Creating a channel that already exists leaves it in place, so the call can run on every
        // message.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.push_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
        )
        // The product the message names, else its page, else the app.
        val target = push.getCatalogId().toLongOrNull()?.let { ProductDetailsActivity.newIntent(this, Product(catalogId = it), null, null) }
            ?: push.getUrl().takeIf { it.isNotEmpty() }?.let { WebViewActivity.newIntent(this, "", it) }
            ?: packageManager.getLaunchIntentForPackage(packageName)
        // The time in milliseconds, truncated to Int, is both the notification id and the
        // PendingIntent request code, so each message gets its own notification and pending intent
        // instead of replacing the last.
        val id = System.currentTimeMillis().toInt()
        // FLAG_IMMUTABLE keeps the wrapped intent from being changed by whoever sends it.
        val open = PendingIntent.getActivity(this, id, target, PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_toolbar_logo)
            .setContentTitle(push.getTitle())
            .setContentText(push.getMessage())
            .setTicker(push.getTickerTitle())
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        manager.notify(id, notification)
    }

    companion object {
        private const val CHANNEL_ID = "push"
    }
}
