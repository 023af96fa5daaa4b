package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.dialog.CustomDialog
import com.cioccarellia.kite.Kite

/** The app's dialogs and window helpers. */
object UIUtil {
    /** The one progress dialog on screen, if any. */
    private var progressDialog: CustomDialog.CustomProgressDialog? = null

    fun showProgressDialog(context: Context?) =
        showProgressDialog(context, Kite.string[R.string.dialog_title], Kite.string[R.string.dialog_progress_message], false)

    fun showProgressDialog(context: Context?, title: String, msg: String, cancelable: Boolean) {
        hideProgressDialog()
        context ?: return
        progressDialog = CustomDialog.CustomProgressDialog(context).setTitle(title).setMessage(msg).setCancelable(cancelable).show()
    }

    fun hideProgressDialog() {
        progressDialog?.hide()
        progressDialog = null
    }

    fun showErrorDialog(context: Context, title: String, msg: String) {
        CustomDialog.ErrorDialog(context).setTitle(title).setMessage(msg)
            .setButtonText(Kite.string[R.string.dialog_ok_button]).setErrorButtonClick {}.show()
    }

    fun showDoubleChoiceAlert(context: Context?, msg: String, title: String, yes: String, no: String, doWhenDialogYesButtonIsClicked: () -> Unit) =
        showDoubleChoiceAlert(context, msg, title, yes, no, doWhenDialogYesButtonIsClicked) {}

    fun showDoubleChoiceAlert(
        context: Context?, msg: String, title: String, yes: String, no: String,
        doWhenDialogYesButtonIsClicked: () -> Unit, doWhenDialogNoButtonIsClicked: () -> Unit,
    ) {
        context ?: return
        CustomDialog.InfoDialog(context).setTitle(title).setMessage(msg)
            .setPositiveButtonText(yes).setPositiveButtonClick(doWhenDialogYesButtonIsClicked)
            .setNegativeButtonText(no).setNegativeButtonTextColor(R.color.grey_800).setNegativeButtonClick(doWhenDialogNoButtonIsClicked)
            .show()
    }

    fun hideKeyboard(activity: Activity?) {
        activity ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow((activity.currentFocus ?: activity.window.decorView).windowToken, 0)
    }

    fun setActivityStatusBarColor(activity: Activity?, @ColorRes color: Int) {
        activity?.window?.statusBarColor = Kite.color[color]
    }

    fun showSingleChoiceAlert(activity: Activity?, msg: String, title: String, ok: String, doWhenDialogButtonIsClicked: () -> Unit) {
        activity ?: return
        CustomDialog.InfoDialog(activity).setTitle(title).setMessage(msg)
            .setPositiveButtonText(ok).setPositiveButtonClick(doWhenDialogButtonIsClicked).show()
    }

    fun showSuccessDialog(context: Context, title: String, msg: String) {
        CustomDialog.SuccessDialog(context).setTitle(title).setMessage(msg)
            .setDoneButtonText(Kite.string[R.string.dialog_ok_button]).setDoneButtonClick {}.show()
    }

    fun dismissDialog(dialog: Dialog?) {
        dialog?.dismiss()
    }

    /** Letters and digits, at random. */
    fun randomString(length: Int): String = (1..length).map { (('a'..'z') + ('0'..'9')).random() }.joinToString("")
}
