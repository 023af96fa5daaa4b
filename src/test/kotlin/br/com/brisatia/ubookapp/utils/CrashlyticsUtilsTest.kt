/*
 * Checks the keys written to FirebaseCrashlytics at start-up and after each customer change.
 * Start-up must enable collection and store the SDK's initialization and device data as text.
 * After a login followed by AppEvents.onCustomerDataChanged, the user id, customer id and
 * subscription keys must be set. The token, name and e-mail must not appear among the values.
 * After logout and another change event, the logged-in and subscription flags must read false.
 */
package br.com.brisatia.ubookapp.utils

import br.com.brisatia.ubookapp.BackendRule
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashlyticsUtilsTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun theStartSetsTheSdkKeysAndACustomerChangeTheCustomerKeys() {
        val crashlytics = FirebaseCrashlytics.getInstance()
        val core = ApplicationCore.shared()
        assertTrue(crashlytics.collectionEnabled)
        assertEquals(core.initializationData.toString(), crashlytics.customKeys["sdk-init-data"])
        assertEquals(core.deviceData.toString(), crashlytics.customKeys["sdk-dev-data"])

        CustomerSystemService.login("ana@brisatia.example", "ana12345")
        // The keys are refreshed only when this event fires, so the login alone is not expected to
        // change them.
        AppEvents.onCustomerDataChanged()
        assertEquals("1", crashlytics.currentUserId)
        // The customer id is stored as a Long, while the user id is its string form "1".
        assertEquals(1L, crashlytics.customKeys["session-customer-id"])
        // Neither the session's token nor the customer's name or e-mail goes to the crash service.
        for (secret in listOf(CustomerHelper.token, "Ana Souza", "ana@brisatia.example")) {
            assertFalse(secret, crashlytics.customKeys.containsValue(secret))
        }
        assertEquals("Premium", crashlytics.customKeys["session-subscription-plan-description"])
        assertEquals(true, crashlytics.customKeys["session-has-subscription"])

        CustomerSystemService.logout()
        AppEvents.onCustomerDataChanged()
        assertEquals(false, crashlytics.customKeys["session-logged-in"])
        assertEquals(false, crashlytics.customKeys["session-has-subscription"])
    }
}
