/*
 * Wraps the app's dialogs and a few screen measurements in calls that keep no state, apart from
 * one shared field: the progress dialog. showProgressDialog and hideProgressDialog work together
 * through that field, so at most one progress dialog is tracked and a new one first hides the old.
 * The choice, error, success and info dialogs all go through CustomDialog builders that set a
 * title, message, button texts and click actions, then call show(). Size helpers convert between
 * dp and pixels with the display density, which falls back to 1 without a context.
 */
package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.dialog.CustomDialog
import com.brisatia.domain.PodcastInfoResult
import com.cioccarellia.kite.Kite

/** The app's dialogs and window helpers. */
object UIUtil {
    /** The one progress dialog on screen, if any. */
    private var progressDialog: CustomDialog.CustomProgressDialog? = null

    /**
     * Default progress dialog: the title and message come from string resources, and it can't be
     * cancelled.
     */
    fun showProgressDialog(context: Context?) =
        showProgressDialog(context, Kite.string[R.string.dialog_title], Kite.string[R.string.dialog_progress_message], false)

    /**
     * Hides any earlier dialog first, so only the newest is tracked. This happens even with a null
     * context, which then shows nothing.
     */
    fun showProgressDialog(context: Context?, title: String, msg: String, cancelable: Boolean) {
        hideProgressDialog()
        context ?: return
        // The field holds what show() returns, and this is what hideProgressDialog later hides.
        progressDialog = CustomDialog.CustomProgressDialog(context).setTitle(title).setMessage(msg).setCancelable(cancelable).show()
    }

    /**
     * With nothing showing, this only leaves the field null.
     */
    fun hideProgressDialog() {
        progressDialog?.hide()
        // Cleared after hiding, so a second call does nothing.
        progressDialog = null
    }

    /**
     * The single OK button only closes the dialog, because its click action is empty.
     */
    fun showErrorDialog(context: Context, title: String, msg: String) {
        CustomDialog.ErrorDialog(context).setTitle(title).setMessage(msg)
            .setButtonText(Kite.string[R.string.dialog_ok_button]).setErrorButtonClick {}.show()
    }

    /**
     * Without a no-action, the negative button runs an empty lambda.
     */
    fun showDoubleChoiceAlert(context: Context?, msg: String, title: String, yes: String, no: String, doWhenDialogYesButtonIsClicked: () -> Unit) =
        showDoubleChoiceAlert(context, msg, title, yes, no, doWhenDialogYesButtonIsClicked) {}

    fun showDoubleChoiceAlert(
        context: Context?, msg: String, title: String, yes: String, no: String,
        doWhenDialogYesButtonIsClicked: () -> Unit, doWhenDialogNoButtonIsClicked: () -> Unit,
    ) {
        context ?: return
        // The negative button text is drawn in grey_800, unlike the positive one.
        CustomDialog.InfoDialog(context).setTitle(title).setMessage(msg)
            .setPositiveButtonText(yes).setPositiveButtonClick(doWhenDialogYesButtonIsClicked)
            .setNegativeButtonText(no).setNegativeButtonTextColor(R.color.grey_800).setNegativeButtonClick(doWhenDialogNoButtonIsClicked)
            .show()
    }

    /**
     * A null activity does nothing.
     */
    fun hideKeyboard(activity: Activity?) {
        activity ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow((activity.currentFocus ?: activity.window.decorView).windowToken, 0)
    }

    /**
     * Kite turns the colour resource into a colour int. A null window leaves the bar unchanged.
     */
    fun setActivityStatusBarColor(activity: Activity?, @ColorRes color: Int) {
        activity?.window?.statusBarColor = Kite.color[color]
    }

    /**
     * A null activity shows nothing, and the button runs the given action.
     */
    fun showSingleChoiceAlert(activity: Activity?, msg: String, title: String, ok: String, doWhenDialogButtonIsClicked: () -> Unit) {
        activity ?: return
        CustomDialog.InfoDialog(activity).setTitle(title).setMessage(msg)
            .setPositiveButtonText(ok).setPositiveButtonClick(doWhenDialogButtonIsClicked).show()
    }

    /**
     * The done button only closes the dialog.
     */
    fun showSuccessDialog(context: Context, title: String, msg: String) {
        CustomDialog.SuccessDialog(context).setTitle(title).setMessage(msg)
            .setDoneButtonText(Kite.string[R.string.dialog_ok_button]).setDoneButtonClick {}.show()
    }

    /**
     * A null dialog is ignored.
     */
    fun dismissDialog(dialog: Dialog?) {
        dialog?.dismiss()
    }

    /** Letters and digits, at random. */
    fun randomString(length: Int): String = (1..length).map { (('a'..'z') + ('0'..'9')).random() }.joinToString("")

    /**
     * Takes title before msg and passes them on to showDoubleChoiceAlert in the order msg, title.
     */
    fun showDoubleChoiceAlertMessage(context: Context, title: String, msg: String, yes: String, no: String, onPositive: () -> Unit) =
        showDoubleChoiceAlert(context, msg, title, yes, no, onPositive)

    /**
     * Same reordering as above, with a no-action as well.
     */
    fun showDoubleChoiceAlertMessage(context: Context, title: String, msg: String, yes: String, no: String, onPositive: () -> Unit, onNegative: () -> Unit) =
        showDoubleChoiceAlert(context, msg, title, yes, no, onPositive, onNegative)

    /**
     * Still passes msg through as the dialog message, exactly like showDoubleChoiceAlertMessage.
     */
    fun showDoubleChoiceAlertSimpleWithoutMessage(context: Context, title: String, msg: String, yes: String, no: String, onPositive: () -> Unit) =
        showDoubleChoiceAlert(context, msg, title, yes, no, onPositive)

    /** The podcast's information text. */
    fun showMoreInfoMessage(context: Context, podcastInfoResult: PodcastInfoResult) {
        // Shows podcastInfoResult.info with a single OK button that only closes the dialog.
        CustomDialog.InfoDialog(context).setTitle(Kite.string[R.string.product_details_more_info]).setMessage(podcastInfoResult.info)
            .setPositiveButtonText(Kite.string[R.string.dialog_ok_button]).setPositiveButtonClick {}.show()
    }

    /**
     * Only shows a dialog the caller has already built; a null one is ignored.
     */
    fun showPlayerNoConnectionAlertDialog(dialog: AlertDialog?) {
        dialog?.show()
    }

    /** The drawable, tinted with the colour. */
    fun drawableColorChange(@DrawableRes drawable: Int, @ColorRes color: Int): Drawable? =
        Kite.drawable[drawable].mutate().apply { setTint(Kite.color[color]) }

    /**
     * For example, 16 dp at density 3 gives 48 px. With a null context the density is 1, so 16
     * stays 16.
     */
    fun convertDpToPixel(context: Context?, dp: Float): Float = dp * getScreenDensity(context)

    /** The screen's density as a scale factor (DisplayMetrics.density); 1 without a context. */
    fun getScreenDensity(context: Context?): Float = context?.resources?.displayMetrics?.density ?: 1f

    /** A duration in seconds as hours and minutes ("1 h 05 min", "28 min"). */
    fun getFormattedDuration(seconds: Long): String =
        if (seconds >= 3600) Kite.string[R.string.duration_hours_minutes, seconds / 3600, seconds / 60 % 60]
        else Kite.string[R.string.duration_minutes, seconds / 60]

    /**
     * The width (dp) of each of [count] cells of at least [minWidth] that share the screen's width,
     * less [margin] on each side and [spacing] between cells; the cells that don't fit scroll.
     */
    fun cellWidthThatFitScreen(minWidth: Float, count: Int, margin: Float, spacing: Float): Float {
        // Reads the application's display metrics rather than an activity's, so no context
        // parameter is needed.
        val metrics = Application.getInstance().resources.displayMetrics
        val available = metrics.widthPixels / metrics.density - 2 * margin
        // For example, 1080 px at density 3 is 360 dp. A margin of 16 leaves 328. With minWidth
        // 100 and spacing 8, (328+8)/(100+8) is 3.1, so 3 cells fit. A count of 5 keeps 3, and the
        // result is never below 1.
        val perRow = minOf(count, ((available + spacing) / (minWidth + spacing)).toInt()).coerceAtLeast(1)
        // With the example above, (328 - 8*2) / 3 gives 104 dp per cell.
        return (available - spacing * (perRow - 1)) / perRow
    }

    /** The screen's width in pixels. */
    val screenWidth: Int get() = EnvironmentUtil.screenWidth

    /**
     * Uses the same density fallback as convertDpToPixel: 1 without a context.
     */
    fun convertPixelsToDp(context: Context?, px: Int): Float = UtilKotlin.convertPixelsToDp(getScreenDensity(context), px.toFloat())
}
