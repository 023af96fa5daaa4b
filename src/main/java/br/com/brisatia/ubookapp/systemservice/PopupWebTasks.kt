/*
 * Fetches a popup by type, then on the main dispatcher hides the progress dialog and either opens
 * the popup's page with its method and post data or tells the listener of the failure.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.systemservice.PopupSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fetches the popup of the type from the backend, then shows its page, or reports the error. */
suspend fun openPopupInBackground(
    type: String?, listener: PopupWebSystemService.OpenPopupListener?, context: Context?,
    refAction: ReferenceAction?, refScreen: ReferenceScreen?,
    refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?,
) {
    // Runs in the caller's coroutine context; only the UI steps below switch to the main
    // dispatcher.
    val popup = PopupSystemService.getPopup(type)
    withContext(Dispatchers.Main) {
        // Hidden before branching, so the dialog closes on success and on failure alike.
        UIUtil.hideProgressDialog()
        if (popup.response.success) {
            // valueOf needs popup.method to be exactly GET or POST; any other text throws
            // IllegalArgumentException.
            PopupWebSystemService.openURL(
                context, popup.url, PopupWebMethodType.valueOf(popup.method), popup.postData,
                refAction, refScreen, refActionForSubscription, refScreenForSubscription, listener,
            )
        } else {
            listener?.onError()
        }
    }
}
