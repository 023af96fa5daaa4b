/*
 * Connects a page shown in a popup's WebView to native app actions. JavaScript calls the annotated
 * methods, and each hops to the main thread through this class's own coroutine scope to dismiss
 * the popup, navigate, start a voucher or in-app purchase flow, or query subscription details. The
 * constructor builds and connects a BillingClient, and its readiness flag gates getPlanData.
 * getPlanData fetches details on the IO dispatcher, serializes them and pushes the JSON back into
 * the popup's WebView. The popup reference is shared state: most navigation methods dismiss it and
 * set it to null, after which plan data results have nowhere to go.
 */
package br.com.brisatia.ubookapp.web

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventStartGoogleIAB
import br.com.brisatia.ubookapp.model.iab.GoogleIabPlanDataResult
import br.com.brisatia.ubookapp.model.iab.GoogleIabPricingPhaseData
import br.com.brisatia.ubookapp.model.iab.GoogleIabProductDetailsData
import br.com.brisatia.ubookapp.model.iab.GoogleIabSubscriptionOfferData
import br.com.brisatia.ubookapp.ui.activity.VoucherActivity
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * context must be non-null at construction because init dereferences it with !!. refAction and
 * refScreen go to the voucher and Google IAB analytics and events, while the ForSubscription pair
 * is used only by goToSubscription.
 */
class WebAppInterface(
    var context: Context?,
    private var popup: Dialog?,
    private var refAction: ReferenceAction?,
    private var refScreen: ReferenceScreen?,
    private var refActionForSubscription: ReferenceAction?,
    private var refScreenForSubscription: ReferenceScreen?
) : CoroutineScope {

    private var billingClient: BillingClient? = null
    /**
     * Starts false and turns true only in the async setup callback, so a getPlanData call made
     * before setup finishes gets the "not initialized" error rather than waiting.
     */
    private var isBillingClientReady = false
    /**
     * JavascriptInterface methods are invoked on a WebView bridge thread, not the main thread.
     * Using Main as the scope's context makes every launch body run on the main thread, which the
     * dialog and activity calls need.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    init {
        initializeBillingClient()                                                                    
    }
	
	/**
	 * The purchases listener is a no-op, so purchase updates are not handled by this client.
	 * startConnection returns at once and reports its outcome later through the listener.
	 */
	private fun initializeBillingClient() {
        val pendingPurchasesParams = PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()
            .build()

        billingClient = BillingClient.newBuilder(context!!)
            .setListener { _, _ -> }
            .enablePendingPurchases(pendingPurchasesParams)
            .build()

        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any response code other than OK leaves the client marked not ready, and a
                // disconnect clears the flag. Nothing here reconnects.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    isBillingClientReady = true
                } else {
                    isBillingClientReady = false
                }
            }

            override fun onBillingServiceDisconnected() {
                isBillingClientReady = false
            }
        })
    }

    @JavascriptInterface
    fun close() {
        // Clearing popup after dismissing means later calls dismiss nothing, and
        // sendJavascriptResultJson finds no WebView to answer.
        launch {
            UIUtil.dismissDialog(popup)
            popup = null
        }
    }

    @JavascriptInterface
    fun goToProfile() {
        launch {
            UIUtil.dismissDialog(popup)
            popup = null
            AppUtil.goToProfile(context)
        }
    }

    @JavascriptInterface
    fun goToSubscription() {
        launch {
            UIUtil.dismissDialog(popup)
            popup = null
            AppUtil.goToSubscription(context, null, refActionForSubscription, refScreenForSubscription)
        }
    }

    /**
     * Returns synchronously on the bridge thread, since the page needs the value as the call's
     * return value.
     */
    @JavascriptInterface
    fun getCustomerToken() : String {
        return CustomerHelper.getToken()
    }

    @JavascriptInterface
    fun openURL(url: String?) {
        launch {
            UIUtil.dismissDialog(popup)
            popup = null
            // Uses the activity tracked by the application rather than the stored context. If no
            // activity is current, the URL is not opened.
            val activity = Application.getInstance().lifecycleManager.currentActivity
            activity?.let {
                Utils.openExternalURL(it, url)
            }
        }
    }

    /**
     * Recognises only "voucher" and "google-iab". Any other method value just closes the popup.
     */
    @JavascriptInterface
    fun goToSubscriptionByMethod(method : String, params: String?) {
        launch {
            UIUtil.dismissDialog(popup)
            popup = null
            // The popup is dismissed before any validation, so even an empty or unknown method
            // closes it.
            if (TextUtils.isEmpty(method)) return@launch
            val context = this@WebAppInterface.context ?: return@launch
            if (method == "voucher") {
                AppEvents.onPlanView("voucher", null, refAction, refScreen)
                context.startActivity(VoucherActivity.newIntent(context))
            } else if (method == "google-iab") {
                try {
                    // Expects params such as {"billingCode":"plan_x"}. A missing key throws a
                    // JSONException, which is logged, and nothing is posted.
                    val json = JSONObject(params!!)
                    val billingCode = json.getString("billingCode")
                    if (TextUtils.isEmpty(billingCode)) return@launch
                    AppEvents.onPlanView(billingCode, null, refAction, refScreen)
                    // The purchase is not started here; it is posted on the EventBus for whichever
                    // subscriber runs the billing flow.
                    EventBus.getDefault().post(EventStartGoogleIAB(billingCode, refAction, refScreen))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    @JavascriptInterface
    fun goToAppRating() {
        // Unlike the other navigation methods, this one leaves popup set, so a later getPlanData
        // can still reach the dismissed dialog's WebView.
        launch {
            UIUtil.dismissDialog(popup)
            AppUtil.rateAppOnStore(context)
        }
    }
	
	@JavascriptInterface
    fun updateCustomerData() {
        // The progress dialog is shown on the main thread before switching to IO, so it is visible
        // while the background update runs.
        launch {
            UIUtil.showProgressDialog(context)
            withContext(Dispatchers.IO) {
                updateCustomerDataInBackground()
            }
        }
    }
    /**
     * Passes this instance to the background reset along with the flag.
     */
    @JavascriptInterface
    fun reset(reloadCustomer: Boolean) {
        launch {
            UIUtil.showProgressDialog(context)
            withContext(Dispatchers.IO) {
                resetInBackground(reloadCustomer, this@WebAppInterface)
            }
        }
    }
	 /**
	  * Lets the page check readiness before asking for plan data.
	  */
	 @JavascriptInterface
    fun isBillingClientReady(): Boolean {
        return isBillingClientReady
    }

    /**
     * params look like {"id":"plan_x","tag":"t1"}, and tag defaults to "" when absent. Every
     * outcome reaches the page through onAppPlanDataReceived rather than a return value, because
     * this call returns before the coroutine finishes.
     */
    @JavascriptInterface
    fun getPlanData(params: String?) {
        launch {
            val json = JSONObject(params!!)
            val planId = json.getString("id")
            val tag = json.optString("tag", "")

            // getString throws when "id" is missing but returns "" for {"id":""}. That empty value
            // is reported here.
            if (TextUtils.isEmpty(planId)) {
                sendJavascriptResultJson("{\"error\": \"Plan ID is empty\"}")
                return@launch
            }

            try {
                if (!isBillingClientReady) {
                    sendJavascriptResultJson("{\"error\": \"Billing client not initialized\"}")
                    return@launch
                }

                // fetchPlanDataFromBilling catches its own exceptions, so billing failures usually
                // arrive as a result with a non-empty error field rather than reaching the outer
                // catch.
                val result = withContext(Dispatchers.IO) {
                    fetchPlanDataFromBilling(planId, tag)
                }

				// On success the encoded result carries the tag, the mapped product list and an
				// empty error string.
				val jsonResult = Json.encodeToString(GoogleIabPlanDataResult.serializer(), result)

                sendJavascriptResultJson(jsonResult)

            } catch (e: Exception) {
                e.printStackTrace()
                sendJavascriptResultJson("{\"error\": \"Unknown error\"}")
            } finally {
                // The finally block runs after success, after errors and after the not-ready
                // return inside the try. It does not run after the empty-id return above, which
                // happens before the try.
                withContext(Dispatchers.Main) {
                    hideProgressDialog()
                }
            }
        }
    }

    /**
     * Results are delivered only while popup is non-null and contains R.id.webView; otherwise they
     * are dropped. evaluateJavascript is called on the main thread, as WebView requires.
     */
    private suspend fun sendJavascriptResultJson(jsonResult: String) {
        withContext(Dispatchers.Main) {
            popup?.let { dialog ->
                val webView = dialog.findViewById<WebView>(R.id.webView)
                // Escape for embedding inside a single-quoted JavaScript string literal
                val escapedResult = jsonResult.replace("\\", "\\\\").replace("'", "\\'")
                // Backslashes are doubled before quotes are escaped, so the backslashes added for
                // quotes are not doubled again. For example, {"t":"it's"} becomes {"t":"it\'s"},
                // giving onAppPlanDataReceived('android', '{"t":"it\'s"}').
                webView?.evaluateJavascript(
                    "onAppPlanDataReceived('android', '$escapedResult');",
                    null
                )
            }
        }
    }

    /**
     * Fetches plan data from Google Play Billing based on the provided parameters.
     *
     * This function queries product details,
     * returning the result as a `GoogleIabPlanDataResult`.
     * If the billing client is not initialized or if any errors occur during the process,
     * a `GoogleIabPlanDataResult` with an error message is returned.
     *
     * @param planId The ID of the subscription plan to fetch.
     * @param tag A tag to associate with the fetched data,
     *            used for identifying the request in the JavaScript callback.
     * @return A `GoogleIabPlanDataResult` containing the fetched plan data or an error message.
     */
    private suspend fun fetchPlanDataFromBilling(
        planId: String,
        tag: String
    ): GoogleIabPlanDataResult {
        // Each failure result has empty data and one of the fixed texts "No product details found"
        // or "Billing API failed", or else the exception message.
        return try {
            val productList = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(planId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            )

            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()

            // If billingClient were null, the result would be null and the comparison false, so
            // that case falls through to "Billing API failed".
            val productDetailsResult = billingClient?.queryProductDetails(queryProductDetailsParams)
            if (productDetailsResult?.billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                // Map to serializable structures
                val details = productDetailsResult.productDetailsList
                // An OK response with a null or empty list is reported as "No product details
                // found" rather than as success.
                if (!details.isNullOrEmpty()) {
                    // Maps every returned product in order, each one through
                    // mapProductDetailsToData.
                    val planDetailsList = details.map { productDetails ->
                        mapProductDetailsToData(productDetails)
                    }
                    GoogleIabPlanDataResult(
                        tag = tag,
                        data = planDetailsList,
                        error = ""
                    )
                } else {
                    GoogleIabPlanDataResult(
                        tag = tag,
                        data = emptyList(),
                        error = "No product details found"
                    )
                }
            } else {
                GoogleIabPlanDataResult(
                    tag = tag,
                    data = emptyList(),
                    error = "Billing API failed"
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            GoogleIabPlanDataResult(
                tag = tag,
                data = emptyList(),
                error = e.message ?: "Unknown error"
            )
        }
    }

    /**
     * subscriptionOfferDetails is null for non-subscription products, giving an empty offer list.
     * A base plan's null offerId becomes "". Pricing phases are copied in order; priceAmountMicros
     * is the price times 1,000,000, so 19.90 appears as 19900000.
     */
    private fun mapProductDetailsToData(productDetails: ProductDetails): GoogleIabProductDetailsData {
        val subscriptionOfferDetailsList: List<GoogleIabSubscriptionOfferData> =
            productDetails.subscriptionOfferDetails?.map { offer ->
                GoogleIabSubscriptionOfferData(
                    basePlanId = offer.basePlanId,
                    offerId = offer.offerId ?: "",
                    offerToken = offer.offerToken,
                    pricingPhaseList = offer.pricingPhases.pricingPhaseList.map { phase ->
                        GoogleIabPricingPhaseData(
                            formattedPrice = phase.formattedPrice,
                            priceAmountMicros = phase.priceAmountMicros,
                            priceCurrencyCode = phase.priceCurrencyCode,
                            billingPeriod = phase.billingPeriod,
                            recurrenceMode = phase.recurrenceMode
                        )
                    }
                )
            } ?: emptyList()
        return GoogleIabProductDetailsData(
            productId = productDetails.productId,
            title = productDetails.title,
            description = productDetails.description,
            subscriptionOfferDetailsList = subscriptionOfferDetailsList
        )
    }

}
