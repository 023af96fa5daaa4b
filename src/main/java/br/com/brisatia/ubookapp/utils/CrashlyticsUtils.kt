/*
 * Keeps Crashlytics custom keys and the user id in step with the app's session state. Call enable
 * first: it sets the shared lateinit instance and the isEnabled flag that onCustomerDataChanged
 * checks before it writes anything. Call onCustomerDataChanged again whenever the customer,
 * accessibility, marketplace or store changes, because each call writes every key anew.
 * storeSDKData records the text forms of the SDK's init and device data.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import br.com.brisatia.ubookapp.app.Application
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.DeviceData
import com.brisatia.domain.InitializationData
import com.brisatia.helper.CustomerHelper

object CrashlyticsUtils {
    private lateinit var firebaseCrashlytics: FirebaseCrashlytics
    /**
     * Only onCustomerDataChanged reads this flag, so before enable runs it does nothing rather
     * than touch the unset lateinit field.
     */
    private var isEnabled = false
    fun enable(context: Context) {
        firebaseCrashlytics = FirebaseCrashlytics.getInstance()

        FirebaseApp.initializeApp(context)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        isEnabled = true
    }

    fun forceCrash() {
        throw RuntimeException("This is a crash")
    }

    fun onCustomerDataChanged() {
        if (!isEnabled) return

        if (AppUtil.isAccessibilityEnabled(Application.instance)) {
            firebaseCrashlytics.setCustomKey("session-accessibility-mode-enabled", "YES")
        } else {
            firebaseCrashlytics.setCustomKey("session-accessibility-mode-enabled", "NO")
        }

        // The customer is told by id only: the session token, name, email and Facebook id stay
        // out of crash reports. Logging out clears the user id and the customer keys.
        if (CustomerHelper.isLogged) {
            firebaseCrashlytics.setUserId(ApplicationCore.shared().customer.customerId.toString())
            firebaseCrashlytics.setCustomKey("session-has-subscription", CustomerHelper.isAppSubscriptionActive())

            // Ids below one are sent as 0, so -1 becomes 0 and 42 stays 42; the user id above
            // still takes the raw value.
            firebaseCrashlytics.setCustomKey(
                "session-customer-id",
                if (ApplicationCore.shared().customer.customerId > 0L) ApplicationCore.shared().customer.customerId else 0L
            )

            firebaseCrashlytics.setCustomKey(
                "session-subscription-plan-description",
                ApplicationCore.shared().customer.subscriptionCaption
            )

            firebaseCrashlytics.setCustomKey("session-logged-in", true)
        } else {
            firebaseCrashlytics.setUserId("")
            firebaseCrashlytics.setCustomKey("session-customer-id", 0L)
            firebaseCrashlytics.setCustomKey("session-subscription-plan-description", "")
            firebaseCrashlytics.setCustomKey("session-logged-in", false)
            firebaseCrashlytics.setCustomKey("session-has-subscription", false)
        }

        // These two keys sit outside the branches, so logged-out sessions also refresh marketplace
        // and store.
        firebaseCrashlytics.setCustomKey("session-marketplace", ApplicationCore.shared().marketplace.marketplaceId)
        firebaseCrashlytics.setCustomKey("session-store", EnvironmentUtil.getAppStoreName())
    }

    fun storeSDKData(initializationData: InitializationData, deviceData: DeviceData) {
        // It does not check isEnabled, so it must run after enable, or reading the lateinit field
        // throws; each key holds whatever toString renders.
        firebaseCrashlytics.setCustomKey("sdk-init-data", initializationData.toString())
        firebaseCrashlytics.setCustomKey("sdk-dev-data", deviceData.toString())
    }
}
