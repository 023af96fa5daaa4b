package com.brisatia.helper

import com.brisatia.core.ApplicationCore

/** The signed-in customer's state, from the customer data the backend returned. */
object CustomerHelper {
    fun hasAppSubscription(): Boolean = ApplicationCore.shared().customer.subscription != null

    fun isAppSubscriptionActive(): Boolean = ApplicationCore.shared().customer.subscription?.active == true
}
