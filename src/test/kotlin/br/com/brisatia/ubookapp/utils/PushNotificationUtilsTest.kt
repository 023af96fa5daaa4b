/*
 * Checks push registration and the display of incoming messages under Robolectric with the
 * BackendRule server. The first test signs in, registers the messaging token and waits until the
 * server has stored it for the customer and it has been saved in preferences. The other tests feed
 * RemoteMessage objects straight to PushNotificationService. They read the posted notifications
 * from the shadow NotificationManager, checking which fields become title and text and which
 * screen the tap intent opens.
 */
package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import br.com.brisatia.ubookapp.AppLaunch
import br.com.brisatia.ubookapp.BackendRule
import br.com.brisatia.ubookapp.backgroundservice.PushNotificationService
import br.com.brisatia.ubookapp.ui.activity.WebViewActivity
import br.com.brisatia.ubookapp.ui.product.details.views.activity.ProductDetailsActivity
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationUtilsTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun theTokenIsStoredAndRegisteredForTheSignedInCustomer() {
        CustomerSystemService.login("ana@brisatia.example", "ana12345")
        PushNotificationUtils.registerInBackground(Robolectric.buildActivity(Activity::class.java).get())
        // The registration's callbacks are posted to the main looper, so it is idled before the
        // token is read.
        shadowOf(Looper.getMainLooper()).idle()

        val token = FirebaseMessaging.getInstance().token.result
        val deadline = System.currentTimeMillis() + 10_000
        // The server receives the token asynchronously, so the loop polls every 20 ms for up to 10
        // seconds before asserting.
        while (backend.server.pushTokens[token] == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(ApplicationCore.shared().customer.customerId, backend.server.pushTokens[token])
        assertEquals(token, SharedDataHelper.preferences.getString("pushToken", null))
    }

    @Test
    fun anIncomingMessageIsShownWithTheFieldsThatTakePrecedence() {
        val service = Robolectric.setupService(PushNotificationService::class.java)
        // Data fields win, the notification part fills the empty ones, "nt"/"nm" come last.
        service.onMessageReceived(
            RemoteMessage(mapOf("title" to "", "nt" to "B", "message" to "Novo episódio"), RemoteMessage.Notification("A", "Corpo"))
        )
        // With only nt and nm present, they become the title and text.
        service.onMessageReceived(RemoteMessage(mapOf("nt" to "Aviso", "nm" to "Texto")))

        val shown = shadowOf(AppLaunch.application.getSystemService(NotificationManager::class.java)).allNotifications
            .map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() to it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }
        assertEquals(setOf("A" to "Novo episódio", "Aviso" to "Texto"), shown.toSet())
    }

    @Test
    fun aTappedNotificationOpensWhatTheMessageNames() {
        val service = Robolectric.setupService(PushNotificationService::class.java)
        // Posts a data-only message with the title, finds its notification by that title, and
        // returns the intent held by its tap PendingIntent.
        val opened = { title: String, data: Map<String, String> ->
            service.onMessageReceived(RemoteMessage(data + ("title" to title)))
            val shown = shadowOf(AppLaunch.application.getSystemService(NotificationManager::class.java)).allNotifications
                .first { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() == title }
            shadowOf(shown.contentIntent).savedIntent
        }
        // A "catalog-id" of "201" opens product details with the Long extra 201, while a "url"
        // opens the web view with that URL.
        val product = opened("Novo episódio", mapOf("catalog-id" to "201"))
        assertEquals(ProductDetailsActivity::class.java.name, product.component!!.className)
        assertEquals(201L, product.getLongExtra("catalogId", 0L))
        val page = opened("Novidades", mapOf("url" to backend.server.url + "/web/br/faq"))
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals(backend.server.url + "/web/br/faq", page.getStringExtra("url"))
    }
}
