package br.com.brisatia.ubookapp.utils

import android.content.Context

/**
 * Opens addresses either in the app's web view, with an empty title, or in the browser.
 */
object AppLinkUtil {
    /** Opens the address in the app's web view. */
    fun openInternalURL(context: Context?, url: String) = AppUtil.goToWebViewActivity(context, "", url)

    /** Opens the address in the browser. */
    fun openExternalURL(context: Context?, url: String) = Utils.openExternalURL(context, url)
}
