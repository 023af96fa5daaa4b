package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.webkit.WebView
import android.webkit.WebViewClient
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.listener.ShowPopupWithURLListener
import br.com.brisatia.ubookapp.ui.share.views.ShareActivity
import br.com.brisatia.ubookapp.web.WebAppInterface
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.SharedDataHelper
import com.cioccarellia.kite.Kite
import java.io.File
import java.util.Locale

/**
 * Links, support e-mail, web popups, network checks and sharing.
 */
object Utils {
    /** Opens the address in the browser. */
    fun openExternalURL(context: Context?, url: String?) {
        // A null or empty address does nothing.
        if (context == null || url.isNullOrEmpty()) return
        // NEW_TASK lets a context that is not an activity start the browser.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** "mm:ss" of a time in milliseconds. */
    fun toClockTimestampInSecondsFormat(milliseconds: Long): String =
        String.format(Locale.US, "%02d:%02d", milliseconds / 60000, milliseconds / 1000 % 60)

    /** The index of the step (seconds) in the player's forward and rewind choices. */
    fun getForwardRewindIndex(seconds: Int): Int = FORWARD_REWIND_SECONDS.indexOf(seconds).coerceAtLeast(0)

    /** The index of the speed in the player's speed choices. */
    fun getSpeedIndex(speed: Float): Int = PLAYER_SPEEDS.indexOf(speed).let { if (it < 0) PLAYER_SPEEDS.indexOf(1f) else it }

    /**
     * Any step not in the list maps to index 0, the 10-second step.
     */
    private val FORWARD_REWIND_SECONDS = listOf(10, 15, 30, 45, 60)
    /**
     * Matched by exact float equality. 1.25f gives 3; an unlisted speed such as 1.3f gives the
     * index of 1x, which is 2.
     */
    private val PLAYER_SPEEDS = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)

    /**
     * sendEmailWithIssue reads this file, so writeTxtFile must run first or the read throws.
     */
    private fun issueFile(activity: Activity) = File(activity.filesDir, "issue.txt")

    /** Writes the app's and the device's data for a support request. */
    fun writeTxtFile(activity: Activity) {
        val core = ApplicationCore.shared()
        issueFile(activity).writeText(
            "App: ${core.deviceData.appShortVersion} (${core.deviceData.appVersion})\nSDK: ${core.version}\n" +
                "Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\nDevice: ${core.deviceData.model}\n" +
                "Marketplace: ${core.marketplace.marketplaceId}\nCustomer: ${core.customer.customerId}\n"
        )
    }

    /** Opens an e-mail to support with the data [writeTxtFile] wrote. */
    fun sendEmailWithIssue(activity: Activity) {
        // SENDTO with a mailto: address limits the chooser to e-mail apps.
        val email = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(activity.getString(R.string.support_email)))
            .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.support_email_subject))
            .putExtra(Intent.EXTRA_TEXT, issueFile(activity).readText())
        activity.startActivity(Intent.createChooser(email, activity.getString(R.string.support_email_subject)))
    }

    /** Shows the page in a popup whose JavaScript reaches the app through [WebAppInterface]. */
    fun showPopupWithURL(
        context: Context?, url: String?, methodType: PopupWebMethodType?, postData: String?,
        refAction: ReferenceAction?, refScreen: ReferenceScreen?,
        refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?,
        listener: ShowPopupWithURLListener,
    ) {
        // Without a context or address no popup opens, and the listener is never called.
        if (context == null || url == null) return
        val dialog = Dialog(context, android.R.style.Theme_Material_Light_NoActionBar)
        val webView = WebView(context).apply {
            id = R.id.webView
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            // The page's JavaScript sees this bridge as window.Android.
            addJavascriptInterface(
                WebAppInterface(context, dialog, refAction, refScreen, refActionForSubscription, refScreenForSubscription), "Android"
            )
        }
        dialog.setContentView(webView)
        // Every dismissal, by the page or by Back, reaches the listener.
        dialog.setOnDismissListener { listener.onDismiss() }
        // POST sends postData as the body, empty when it is null. Any other method, including
        // null, loads with GET.
        if (methodType == PopupWebMethodType.POST) webView.postUrl(url, (postData ?: "").toByteArray()) else webView.loadUrl(url)
        dialog.show()
    }

    /**
     * Looked up anew on each use.
     */
    private val connectivity get() = Application.instance.getSystemService(ConnectivityManager::class.java)!!

    fun isNetworkAvailable(): Boolean = connectivity.activeNetworkInfo?.isConnected == true

    /** False while downloads may use Wi-Fi only and the network is metered. */
    fun canDownloadOnAnyNetwork(): Boolean = !SharedDataHelper.getDownloadOnlyOnWifi() || !connectivity.isActiveNetworkMetered

    /** Opens the share screen of the product. */
    fun share(context: Context?, product: Product?) {
        // A null product does nothing.
        product ?: return
        context?.startActivity(ShareActivity.newIntent(context, product, null))
    }

    /** Opens the share screen of the chapter. */
    fun shareChapter(context: Context?, product: Product?, chapter: ProductChapter?) {
        // A null product does nothing; a null chapter shares the product's screen.
        product ?: return
        context?.startActivity(ShareActivity.newIntent(context, product, chapter))
    }

    /** Shares the product's (or the chapter's) text and link with the other apps, through Android's share. */
    fun sendShareIntent(context: Context, product: Product, chapter: ProductChapter?) {
        // catalogId 42 gives "<marketplace url>/product/42".
        val link = MarketplaceHelper.getMarketplaceUrl() + "/product/" + product.catalogId
        val text = if (chapter == null) Kite.string[R.string.share_product, product.title, link]
        else Kite.string[R.string.share_chapter, chapter.title, product.title, link]
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(send, Kite.string[R.string.share_title]))
    }
}
