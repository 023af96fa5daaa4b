package com.brisatia.systemservice

import com.brisatia.core.ApplicationCore
import com.brisatia.domain.AccessResult
import com.brisatia.domain.CustomerResult
import com.brisatia.domain.DownloadResult
import com.brisatia.domain.FacebookScopeResult
import com.brisatia.domain.License
import com.brisatia.domain.LicensesResult
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ResponseResult
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.net.URLEncoder

/**
 * The customer's account on the backend: sign-in, sign-up, data, licences; and the access checks,
 * decided only from what the backend returned for the signed-in customer.
 */
object CustomerSystemService {

    /**
     * As with every sign-in here, a successful answer with a customer stores the token and the
     * customer.
     */
    fun login(username: String, password: String): CustomerResult =
        signIn("/login", buildJsonObject { put("username", username); put("password", password) })

    /** Google sign-in: the ID token the sign-in service gave. */
    fun loginWithGoogle(idToken: String): CustomerResult = signIn("/login/google", buildJsonObject { put("token", idToken) })

    fun loginWithFacebook(accessToken: String): CustomerResult = signIn("/login/facebook", buildJsonObject { put("token", accessToken) })

    /** Asks the backend to send a sign-in code to the phone. */
    fun requestSmsCode(ddd: String, phone: String, carrier: String): ResponseResult =
        Api.post("/login/sms", buildJsonObject { put("ddd", ddd); put("phone", phone); put("carrier", carrier) }) { ResponseResult(it) }

    fun loginWithSmsCode(ddd: String, phone: String, carrier: String, pin: String): CustomerResult =
        signIn("/login/sms/validate", buildJsonObject { put("ddd", ddd); put("phone", phone); put("carrier", carrier); put("pin", pin) })

    /**
     * Goes through signIn, so a successful sign-up also signs the customer in.
     */
    fun signUp(nickname: String, email: String, password: String, passwordConfirm: String, acceptance: Boolean): CustomerResult =
        signIn("/signup", buildJsonObject {
            put("nickname", nickname); put("email", email); put("password", password)
            put("passwordConfirm", passwordConfirm); put("acceptance", acceptance)
        })

    /** Refreshes the signed-in customer's data. */
    fun getData(): CustomerResult = keep(Api.get("/customer") { CustomerResult(it) }, null)

    /**
     * keep gets a null token, so the stored token stays and only the customer data changes.
     */
    fun updateEmail(email: String): CustomerResult = keep(Api.post("/customer/email", buildJsonObject { put("email", email) }) { CustomerResult(it) }, null)

    /** Ends the session on the backend and forgets the login here. */
    fun logout(): ResponseResult = Api.post("/logout", JsonObject(emptyMap())) { ResponseResult(it) }.also { CustomerHelper.clear() }

    /**
     * A failed call gives an empty list.
     */
    fun getFacebookScope(): ArrayList<String> = ArrayList(Api.get("/facebook/scope") { FacebookScopeResult(it) }.scope)

    /** One page of the customer's licences of the given types, from [start], at most [count]. */
    fun getMyLicenses(types: ArrayList<String>, start: Int, count: Int, includeProducts: Boolean): LicensesResult =
        Api.get("/licenses?types=${URLEncoder.encode(types.joinToString(","), "UTF-8")}&start=$start&count=$count&products=$includeProducts") {
            // A failed connection gives no licences, only the error response.
            LicensesResult(it)
        }

    /**
     * A signed-out customer is never granted access, whatever the product.
     */
    fun canAccessProduct(product: Product?): AccessResult = AccessResult(product != null && CustomerHelper.isLogged() && hasAccess(product))

    /**
     * The chapter is not looked at: a chapter is open exactly when its product is.
     */
    fun canAccessProductChapter(product: Product, chapter: ProductChapter?): AccessResult = canAccessProduct(product)

    /**
     * Downloading is allowed exactly when access is.
     */
    fun canDownloadProduct(product: Product?): DownloadResult = DownloadResult(canAccessProduct(product).canAccess)

    /** Whether the catalogue id is among the given licences or the signed-in customer's. */
    fun matchWithLicenses(catalogId: Long, licenses: ArrayList<License>): Boolean =
        licenses.any { it.product.catalogId == catalogId } || catalogId in ApplicationCore.shared().customer.licensedCatalogIds

    // Podcasts are open to every signed-in customer; other products need a licence, or an active
    // subscription when they are not sold one by one.
    private fun hasAccess(product: Product): Boolean =
        ProductHelper.isPodcastType(product)
            || product.catalogId in ApplicationCore.shared().customer.licensedCatalogIds
            || CustomerHelper.isAppSubscriptionActive() && !product.businessModelCustomerSale

    /**
     * Only the sign-in paths pass the returned token on to be stored.
     */
    private fun signIn(path: String, body: JsonObject): CustomerResult =
        Api.post(path, body) { CustomerResult(it) }.let { keep(it, it.token) }

    /**
     * Stores only on success with a customer, so a refusal leaves the stored login as it was.
     */
    private fun keep(result: CustomerResult, token: String?): CustomerResult {
        if (result.response.success && result.customer != null) CustomerHelper.store(token, result.customer)
        return result
    }
}
