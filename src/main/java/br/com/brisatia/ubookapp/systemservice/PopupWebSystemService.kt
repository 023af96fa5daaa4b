/*
 * Opens web popups through Utils.showPopupWithURL and reports the outcome to an OpenPopupListener.
 * open can first show a progress dialog on the caller's thread, then passes the request to
 * openPopupInBackground on the IO dispatcher. openURL runs synchronously on the calling thread.
 * The object is its own CoroutineScope bound to the main dispatcher. Every listener callback is
 * skipped when the listener is null.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.listener.ShowPopupWithURLListener
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.util.Logger
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

object PopupWebSystemService : CoroutineScope {

    /**
     * The main dispatcher is the entire context, so a launch that names no dispatcher runs on the
     * main thread.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    fun open(
        context: Context?, type: String?, showLoader: Boolean,
        refAction: ReferenceAction?, refScreen: ReferenceScreen?,
        refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?,
        listener: OpenPopupListener?
    ) {
        // The dialog needs a Context, so a null context skips the dialog but still launches the
        // background work.
        if (showLoader && context != null) {
            UIUtil.showProgressDialog(
                context,
                Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.dialog_progress_processing),
                false
            )
        }

        // Dispatchers.IO overrides the main context for this block, so open returns before
        // openPopupInBackground finishes.
        launch(Dispatchers.IO) {
            openPopupInBackground(
                type,
                listener,
                context,
                refAction,
                refScreen,
                refActionForSubscription,
                refScreenForSubscription
            )
        }
    }

    /**
     * Lets Java callers write PopupWebSystemService.openURL(...) directly instead of going through
     * INSTANCE.
     */
    @JvmStatic
    fun openURL(
        context: Context?,
        url: String?,
        methodType: PopupWebMethodType?,
        postData: String?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refActionForSubscription: ReferenceAction?,
        refScreenForSubscription: ReferenceScreen?,
        listener: OpenPopupListener?
    ) {
        Logger.d(
            String.format(
                Locale.getDefault(),
                "[PopupWebSystemService : openURL] URL a ser aberta no popup: %s",
                url
            )
        )

        // A null context reports onError and opens nothing.
        if (context == null) {
            listener?.onError()
            return
        }
        // The anonymous ShowPopupWithURLListener turns onDismiss into this service's
        // onDismissPopup.
        Utils.showPopupWithURL(
            context,
            url,
            methodType,
            postData,
            refAction,
            refScreen,
            refActionForSubscription,
            refScreenForSubscription,
            object : ShowPopupWithURLListener {
                override fun onDismiss() {
                    listener?.onDismissPopup()
                }
            }
        )
        // Fires as soon as showPopupWithURL returns, whether or not the popup has been dismissed
        // yet.
        listener?.onOpen()
    }

    /**
     * Callbacks for popup lifecycle; openURL calls either onError or onOpen for a request.
     */
    interface OpenPopupListener {

        fun onOpen()

        fun onError()

        fun onDismissPopup()

    }

}
