package br.com.brisatia.ubookapp.backgroundservice

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.PushNotificationUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** Receives the push messages and shows each one as a notification that opens the app. */
class PushNotificationService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val data = Bundle().apply { message.data.forEach { (key, value) -> putString(key, value) } }
        val push = PushNotificationUtils.createPushNotificationsObject(message, data)

        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.push_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
        )
        val open = PendingIntent.getActivity(
            this, 0, packageManager.getLaunchIntentForPackage(packageName), PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_toolbar_logo)
            .setContentTitle(push.getTitle())
            .setContentText(push.getMessage())
            .setTicker(push.getTt())
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }

    companion object {
        private const val CHANNEL_ID = "push"
    }
}
