package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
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
}
