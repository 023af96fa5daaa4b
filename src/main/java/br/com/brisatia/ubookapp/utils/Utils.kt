package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.SharedDataHelper
import com.cioccarellia.kite.Kite
import java.util.Locale

object Utils {
    /** Opens the address in the browser. */
    fun openExternalURL(context: Context?, url: String?) {
        if (context == null || url.isNullOrEmpty()) return
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** "mm:ss" of a time in milliseconds. */
    fun toClockTimestampInSecondsFormat(milliseconds: Long): String =
        String.format(Locale.US, "%02d:%02d", milliseconds / 60000, milliseconds / 1000 % 60)

    private val connectivity get() = Application.instance.getSystemService(ConnectivityManager::class.java)!!

    fun isNetworkAvailable(): Boolean = connectivity.activeNetworkInfo?.isConnected == true

    /** False while downloads may use Wi-Fi only and the network is metered. */
    fun canDownloadOnAnyNetwork(): Boolean = !SharedDataHelper.getDownloadOnlyOnWifi() || !connectivity.isActiveNetworkMetered

    fun share(context: Context?, product: Product?) {
        product ?: return
        share(context, Kite.string[R.string.share_product, product.title, productUrl(product)])
    }

    fun shareChapter(context: Context?, product: Product?, chapter: ProductChapter?) {
        product ?: return
        share(context, Kite.string[R.string.share_chapter, chapter?.title, product.title, productUrl(product)])
    }

    private fun productUrl(product: Product) = MarketplaceHelper.getMarketplaceUrl() + "/product/" + product.catalogId

    private fun share(context: Context?, text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context?.startActivity(Intent.createChooser(send, Kite.string[R.string.share_title]))
    }
}
