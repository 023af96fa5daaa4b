package com.brisatia.helper

import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Customer
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.systemservice.CustomerSystemService

/**
 * The signed-in customer's state: the login token and customer data that the backend returned,
 * kept in the SDK's preferences across restarts.
 */
object CustomerHelper {
    private const val TOKEN = "token"
    private const val CUSTOMER = "customer"

    /**
     * The JVM name keeps this getter from clashing with getToken() below.
     */
    @get:JvmName("token")
    val token: String?
        get() = SharedDataHelper.preferences.getString(TOKEN, null)

    /**
     * Empty when signed out, for callers that need a non-null string.
     */
    fun getToken(): String = token ?: ""

    /**
     * Signed in means only that a token is stored. The JVM name avoids a clash with isLogged()
     * below.
     */
    @get:JvmName("isLoggedIn")
    val isLogged: Boolean
        get() = token != null

    fun isLogged(): Boolean = isLogged

    fun hasAppSubscription(): Boolean = ApplicationCore.shared().customer.subscription != null

    fun isAppSubscriptionActive(): Boolean = ApplicationCore.shared().customer.subscription?.active == true

    /** Whether only the product's preview may be played: the customer has no access to it. */
    fun needUsePreview(product: Product?, chapter: ProductChapter?): Boolean =
        !(if (chapter == null) CustomerSystemService.canAccessProduct(product) else CustomerSystemService.canAccessProductChapter(product!!, chapter)).canAccess

    internal fun storedCustomer(): Customer? =
        SharedDataHelper.preferences.getString(CUSTOMER, null)?.let { ApplicationCore.json.decodeFromString<Customer>(it) }

    /** Keeps the login (a new token, when given) and the customer data. */
    internal fun store(token: String?, customer: Customer) {
        // Set in memory first, because apply() writes the preferences to disk in the background.
        ApplicationCore.shared().customer = customer
        // A null token keeps the stored one, so refreshing the data does not sign the customer
        // out.
        SharedDataHelper.preferences.edit().apply { token?.let { putString(TOKEN, it) } }
            .putString(CUSTOMER, ApplicationCore.json.encodeToString(customer)).apply()
    }

    internal fun clear() {
        // An empty Customer rather than null, so readers need no null check.
        ApplicationCore.shared().customer = Customer()
        SharedDataHelper.preferences.edit().remove(TOKEN).remove(CUSTOMER).apply()
    }
}
