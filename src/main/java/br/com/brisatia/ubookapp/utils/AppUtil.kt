/*
 * Routes the app between its screens and runs its store billing. Most routes build an Intent, or a
 * fragment, for the destination and start it on the given context, doing nothing when the context
 * is null. The intro, main and complete-registration starts add NEW_START so they replace the
 * whole task. Web pages such as FAQ, data, subscription and checkout go through
 * goToWebViewActivity, with a URL built on MarketplaceHelper's marketplace address. Each billing
 * method opens its own BillingClient, waits for setup in a callback and ends the connection once
 * it has an answer. A completed purchase hands over to the restore, which posts its count on the
 * EventBus.
 */
package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.accessibility.AccessibilityManager
import androidx.fragment.app.FragmentActivity
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.event.EventProcessIAPPurchasesFinished
import br.com.brisatia.ubookapp.listener.OpenProductListener
import br.com.brisatia.ubookapp.ui.activity.DigitalLicenseListActivity
import br.com.brisatia.ubookapp.ui.activity.KidsActivity
import br.com.brisatia.ubookapp.ui.activity.KidsPlayerActivity
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import br.com.brisatia.ubookapp.ui.activity.PurchaseHistoryActivity
import br.com.brisatia.ubookapp.ui.activity.WebViewActivity
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsPodcastEpisodeFragment
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsUplayEpisodeFragment
import br.com.brisatia.ubookapp.ui.product.details.views.activity.ProductDetailsActivity
import br.com.brisatia.ubookapp.ui.start.completeregistration.views.activity.HomeCompleteRegistrationActivity
import br.com.brisatia.ubookapp.ui.start.intro.views.activity.StartIntroActivity
import br.com.brisatia.ubookapp.ui.start.login.views.activity.HomeLoginActivity
import br.com.brisatia.ubookapp.ui.start.marketplace.views.activity.MarketplaceListActivity
import br.com.brisatia.ubookapp.ui.start.signup.views.activity.HomeSignUpActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Customer
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.MyProductSystemService
import com.cioccarellia.kite.Kite
import java.util.Locale
import org.greenrobot.eventbus.EventBus

/** The app's routes between screens. */
object AppUtil {
    /**
     * NEW_TASK with CLEAR_TASK finishes every activity in the task before the new one starts, so
     * Back can't return to screens of the previous session.
     */
    private const val NEW_START = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

    fun goToMarketplaceListActivity(context: Context?) {
        context?.startActivity(MarketplaceListActivity.newIntent(context))
    }

    /** The logged-out start, as a new task. */
    fun goToHomeActivity(activity: Activity?) {
        activity?.startActivity(StartIntroActivity.newIntent(activity).addFlags(NEW_START))
    }

    fun goToHomeSignUpActivity(context: Context?) {
        context?.startActivity(HomeSignUpActivity.newIntent(context))
    }

    fun goToHomeLoginActivity(context: Context?) {
        context?.startActivity(HomeLoginActivity.newIntent(context))
    }

    /** The signed-in start, as a new task. */
    fun goToMainActivity(context: Context?) {
        // Built directly rather than through a newIntent helper, so MainActivity starts with no
        // extras.
        context?.startActivity(Intent(context, MainActivity::class.java).addFlags(NEW_START))
    }

    /** Asks the signed-in customer for the e-mail the account lacks, as a new task. */
    fun goToCompleteRegistrationActivity(context: Context?) {
        context?.startActivity(HomeCompleteRegistrationActivity.newIntent(context).addFlags(NEW_START))
    }

    /**
     * WebViewActivity shows the title above the page; AppLinkUtil.openInternalURL passes an empty
     * one.
     */
    fun goToWebViewActivity(context: Context?, title: String, url: String) {
        context?.startActivity(WebViewActivity.newIntent(context, title, url))
    }

    /** Whether a screen reader (touch exploration) is on. */
    fun isAccessibilityEnabled(context: Context): Boolean =
        (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).isTouchExplorationEnabled

    /**
     * Profile has no screen of its own here: it restarts MainActivity as a new task, like
     * goToMainActivity.
     */
    fun goToProfile(context: Context?) = goToMainActivity(context)

    fun goToKidsActivity(context: Context?) {
        context?.startActivity(Intent(context, KidsActivity::class.java))
    }

    /** This app has no test screen. */
    fun goToTestActivity(context: Context?) {}

    /**
     * The title comes from string resources through Kite, and the URL is opened exactly as given;
     * gotoMyData below works the same way.
     */
    fun gotoFAQ(context: Context?, url: String, refAction: ReferenceAction, refScreen: ReferenceScreen) =
        goToWebViewActivity(context, Kite.string[R.string.account_option_go_to_faq], url)

    fun gotoMyData(context: Context?, url: String, refAction: ReferenceAction, refScreen: ReferenceScreen) =
        goToWebViewActivity(context, Kite.string[R.string.account_option_go_to_my_data], url)

    fun goToPurchaseHistoryActivity(context: Context?) {
        context?.startActivity(Intent(context, PurchaseHistoryActivity::class.java))
    }

    fun goToDigitalLicenseListActivity(context: Context?) {
        context?.startActivity(Intent(context, DigitalLicenseListActivity::class.java))
    }

    /** The subscription page of the marketplace, for the product when one is given. */
    fun goToSubscription(context: Context?, product: Product?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) =
        goToWebViewActivity(
            context, Kite.string[R.string.account_subscribe],
            MarketplaceHelper.getMarketplaceUrl() + "/subscription?target=app" + (product?.let { "&catalogId=${it.catalogId}" } ?: ""),
        )

    /**
     * With a null context, Utils.openExternalURL returns before the market URL is used, so nothing
     * opens.
     */
    fun rateAppOnStore(context: Context?) = Utils.openExternalURL(context, "market://details?id=${context?.packageName}")

    /** Forgets what the app keeps for the signed-in customer. */
    fun doLocalLogout() {
        // Only the player and the e-mail-skip flag are reset here; downloaded files stay until
        // removeAllFiles is called.
        PlayerUtil.reset()
        SharedDataHelper.updateEmailSkip = false
    }

    /** Deletes every downloaded file. */
    fun removeAllFiles() = MyProductSystemService.removeAllFiles()

    /** Takes up the customer's marketplace. */
    fun processCustomerLoginAdditionalData(customer: Customer) {
        // Looks up the customer's marketplaceId in the list the SDK ships. With no match, the
        // current marketplace stays and nothing is stored.
        val core = ApplicationCore.shared()
        core.marketplaceList.firstOrNull { it.marketplaceId == customer.marketplaceId }?.let {
            core.marketplace = it
            // Called after the assignment, so the marketplace is stored only once it is already
            // current.
            SharedDataHelper.storeMarketplace()
        }
    }

    /**
     * Restores the store purchases of this device, then posts [EventProcessIAPPurchasesFinished]
     * with [tag] and how many it found (none when no store answers).
     */
    fun startProcessIABPurchasesBackgroundService(activity: Activity?, tag: String, showResult: Boolean) {
        // Without an activity nothing is posted at all, so a caller waiting for
        // EventProcessIAPPurchasesFinished gets no event.
        activity ?: return
        // The purchases listener does nothing because this client only queries and never launches
        // a purchase flow.
        val client = billingClient(activity) { _, _ -> }
        // Guards finish so that it runs at most once. Otherwise a setup failure, a query answer
        // and a disconnect could each post an event and end the connection again.
        var finished = false
        val finish = { count: Int ->
            if (!finished) {
                // Set before endConnection, so any disconnect callback arriving later finds
                // finished true and returns.
                finished = true
                client.endConnection()
                EventBus.getDefault().post(EventProcessIAPPurchasesFinished(tag, count, false, ApplicationCore.shared().customer.email))
            }
        }
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // A failed setup counts as zero purchases, so the caller still gets its event.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return finish(0)
                // Only subscriptions are queried, so one-time products are never counted. For
                // example, two subscription purchases give finish(2).
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()) { _, purchases ->
                    finish(purchases.size)
                }
            }

            // A connection lost before the query answers reports 0. After the answer, finished is
            // already true and this does nothing.
            override fun onBillingServiceDisconnected() = finish(0)
        })
    }

    /**
     * Starts the store purchase of the subscription [billingCode] over [activity]; a purchase made is
     * taken up as the restore does, and a store that can't sell it is told to the customer.
     */
    fun startGoogleIABPurchase(activity: Activity, billingCode: String) {
        // Declared lateinit because unavailable and the purchases listener both refer to client
        // before it is assigned. They only run from store callbacks, which come after the
        // assignment below.
        lateinit var client: BillingClient
        // Shared failure path: ends the connection, then shows the store-unavailable error on the
        // UI thread, because billing callbacks need not arrive on it.
        val unavailable = {
            client.endConnection()
            activity.runOnUiThread { UIUtil.showErrorDialog(activity, Kite.string[R.string.dialog_title], Kite.string[R.string.iab_store_unavailable]) }
        }
        client = billingClient(activity) { result, _ ->
            when (result.responseCode) {
                // On a completed purchase this connection is closed, and the restore runs with its
                // own new client, which posts EventProcessIAPPurchasesFinished.
                BillingClient.BillingResponseCode.OK -> {
                    client.endConnection()
                    startProcessIABPurchasesBackgroundService(activity, "0", true)
                }
                // A cancelled purchase ends quietly, with no dialog.
                BillingClient.BillingResponseCode.USER_CANCELED -> client.endConnection()
                else -> unavailable()
            }
        }
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // A failed setup, an empty product list or a product with no subscription offer
                // all end in the same unavailable dialog.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return unavailable()
                // Queried as SUBS, so billingCode must be the id of a subscription product.
                val product = QueryProductDetailsParams.Product.newBuilder().setProductId(billingCode).setProductType(BillingClient.ProductType.SUBS).build()
                client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()) { result, details ->
                    val offer = details.firstOrNull()?.subscriptionOfferDetails?.firstOrNull()
                    // Only the first product returned and its first subscription offer are used,
                    // whatever other offers exist.
                    if (result.responseCode != BillingClient.BillingResponseCode.OK || offer == null) return@queryProductDetailsAsync unavailable()
                    val flow = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details.first()).setOfferToken(offer.offerToken).build()
                    )).build()
                    // If the flow fails to launch, this ends the connection. If it launches, its
                    // result arrives later in the purchases listener above.
                    if (client.launchBillingFlow(activity, flow).responseCode != BillingClient.BillingResponseCode.OK) unavailable()
                }
            }

            // A disconnect at any point, including during the purchase flow, ends in the error
            // dialog.
            override fun onBillingServiceDisconnected() = unavailable()
        })
    }

    /** The store's client, with pending one-time purchases enabled, reporting purchases to [listener]. */
    private fun billingClient(activity: Activity, listener: PurchasesUpdatedListener): BillingClient =
        BillingClient.newBuilder(activity.applicationContext).setListener(listener)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build()

    fun goToProductDetailsActivity(context: Context, product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {
        context.startActivity(ProductDetailsActivity.newIntent(context, product, refAction, refScreen))
    }

    /** Opens the podcast episode's screen over the current one. */
    fun processProductPodcastAction(
        context: Context?, product: Product, chapter: ProductChapter?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, listId: Long, position: Int,
    ) {
        // A context that isn't a FragmentActivity has no supportFragmentManager, so nothing opens.
        val activity = context as? FragmentActivity ?: return
        // A null chapter returns from the whole method inside the argument list, before
        // addFragment runs.
        UtilKotlin.addFragment(
            ProductDetailsPodcastEpisodeFragment.newInstance(product, chapter ?: return, refScreen, refSearch, listId, position), activity.supportFragmentManager
        )
    }

    /** Opens the video episode's screen over the current one. */
    fun processProductUplayAction(
        context: Context?, product: Product, chapter: ProductChapter?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, listId: Long, position: Int,
    ) {
        // Same path as the podcast action, with the video episode fragment.
        val activity = context as? FragmentActivity ?: return
        // As above, a null chapter returns before the fragment is added.
        UtilKotlin.addFragment(
            ProductDetailsUplayEpisodeFragment.newInstance(product, chapter ?: return, refScreen, refSearch, listId, position), activity.supportFragmentManager
        )
    }

    /**
     * Starts the player on the product: the listener's player screen when one is given, the kids'
     * one in the kids' apps, else the app's; from the chapter (or the chapter index), as a preview
     * or whole.
     */
    fun openProduct(
        context: Context, product: Product?, chapterIndex: Int, chapter: ProductChapter?, needUsePreview: Boolean, listId: Long,
        autoPlay: Boolean, origin: String, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?,
        refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?, listener: OpenProductListener?,
    ) {
        // A null product opens nothing.
        product ?: return
        // The listener can supply its own intent. If it returns null, the choice falls back to the
        // kids' player in either kids environment, else PlayerActivity.
        val intent = listener?.getPlayerIntent(context, product, chapterIndex, listId)
            ?: if (EnvironmentHelper.isBrisatiaKids() || EnvironmentHelper.isPequenosLeitores()) KidsPlayerActivity.newIntent(context, product, chapterIndex, listId)
            else PlayerActivity.newIntent(context, product, chapterIndex, listId)
        // PlayerActivity.withChapter adds the chapter, preview and autoplay options to whichever
        // intent was picked, including the kids' and the listener's.
        context.startActivity(PlayerActivity.withChapter(intent, chapter, needUsePreview, autoPlay))
    }

    /** The checkout page of the plan. */
    fun gotoCheckoutByPlan(
        context: Context, planId: Long, refAction: ReferenceAction, refScreen: ReferenceScreen?,
        refActionForSubscription: ReferenceAction, refScreenForSubscription: ReferenceScreen,
    ) {
        // For example, planId 7 gives the marketplace URL plus "/checkout?plan=7&target=app",
        // shown under the subscription title.
        goToWebViewActivity(context, Kite.string[R.string.title_subscription], MarketplaceHelper.getMarketplaceUrl() + "/checkout?plan=$planId&target=app")
    }

    /** Whether the download option is hidden: for e-books where content cannot be read. */
    fun hideDownloadOption(product: Product): Boolean = UtilKotlin.isEbookType(product) && !EnvironmentUtil.canReadContent()

    /** The cover image, at the size, on the media host. */
    fun getImageUrlFromNameAndSize(catalogId: Long, catalogType: String, coverImage: String?, size: Int): String =
        getImageUrlFromNameAndSize(catalogId, catalogType, coverImage, size, size)

    /**
     * For example, catalogId 42, type "book", 400 by 600 and cover "c.jpg" give the media URL plus
     * "/catalog/book/42/400x600/c.jpg".
     */
    fun getImageUrlFromNameAndSize(catalogId: Long, catalogType: String, coverImage: String?, width: Int, height: Int): String =
        MarketplaceHelper.getMarketplaceMediaUrl() + "/catalog/$catalogType/$catalogId/${width}x$height/$coverImage"

    /** The cover of the chapter, or of the product when the chapter has none. */
    fun getProductUrl(product: Product, chapter: ProductChapter? = null): String {
        // Covers are always 400 wide: podcasts are square at 400x400, and every other type is
        // 400x600. An empty chapter cover counts as missing, so the product's cover is used.
        val podcast = ProductHelper.isPodcastType(product)
        return getImageUrlFromNameAndSize(
            product.catalogId, product.catalogType, chapter?.coverImage.takeUnless { it.isNullOrEmpty() } ?: product.coverImage, 400, if (podcast) 400 else 600
        )
    }

    /** "hh:mm:ss" of a time in milliseconds. */
    fun toClockTimestampInSecondsFormatHourMinute(milliseconds: Long): String =
        String.format(Locale.US, "%02d:%02d:%02d", milliseconds / 3600000, milliseconds / 60000 % 60, milliseconds / 1000 % 60)
}
