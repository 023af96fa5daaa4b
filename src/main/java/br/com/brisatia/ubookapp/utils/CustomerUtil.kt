/*
 * Builds the subscription caption shown for the current customer. With no token the result is an
 * empty string, and with an empty caption it is the no-subscription text. Otherwise it is the
 * expired text or the customer's caption formatted into subscription_caption.
 */
package br.com.brisatia.ubookapp.utils

import android.text.TextUtils
import br.com.brisatia.ubookapp.R
import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.CustomerHelper

object CustomerUtil {
    fun getRealSubscriptionCaption(): String {
        return if (CustomerHelper.token != null) {
            if (TextUtils.isEmpty(ApplicationCore.shared().customer.subscriptionCaption)) {
                Kite.string.get(R.string.no_subscription_caption)
            } else {
                val subscriptionCaption = ApplicationCore.shared().customer.subscriptionCaption

                // Both checks must hold before expiry is tested, so a caption with no subscription
                // object falls through to the formatted caption.
                if (ApplicationCore.shared().customer.subscription != null
                    && CustomerHelper.hasAppSubscription()
                ) {
                    if (!CustomerHelper.isAppSubscriptionActive()) {
                        return Kite.string.get(R.string.expired_subscription_caption)
                    }
                }

                Kite.string.get(R.string.subscription_caption, subscriptionCaption)
            }
        } else {
            ""
        }
    }
}
