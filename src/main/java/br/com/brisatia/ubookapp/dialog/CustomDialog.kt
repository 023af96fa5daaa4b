/*
 * Four nested builders share DialogBuilder and differ by layout and preset styling. Each looks up
 * its views with findView while its properties are initialised. Its setters then change those
 * views and return the same builder, so calls can be chained. Colors arrive as resource ids, are
 * resolved through Kite.color, and are applied either as text colors or as SRC_IN color filters
 * that repaint a drawable's shape in one flat color. Click handlers run the caller's callback
 * first and then call hide(), in some cases only when the dialog is cancelable.
 */
package br.com.brisatia.ubookapp.dialog

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application

import com.cioccarellia.kite.Kite

/**
 * Holds no state or members of its own; it only namespaces the builders, which are reached as
 * CustomDialog.InfoDialog and so on.
 */
class CustomDialog {
    class CustomProgressDialog(context: Context) : DialogBuilder<CustomProgressDialog>(context) {
        /**
         * Looked up while this object is constructed. It is null when the layout has no view with
         * that id, and then every setter touching it does nothing but still returns this.
         */
        private val progressBar: ProgressBar? = findView(R.id.dialog_progress_bar)
        private val dialogBody: RelativeLayout? = findView(R.id.dialog_body)

        /**
         * Runs after the two properties above are assigned, because Kotlin runs property
         * initializers and init blocks in declaration order. Placed above them,
         * setProgressBarColor would find progressBar still null and silently skip the tint.
         */
        init {
            setColoredCircle(R.color.dialogProgressBackgroundColor)
            // The theme's value goes through Kite.color like every other color here, so it is
            // treated as a color resource id rather than a packed ARGB value.
            setProgressBarColor(Application.instance.appData.currentTheme.progressBarColor)
        }

        fun setDialogBodyBackgroundColor(color : Int): CustomProgressDialog {
            // SRC_IN keeps the background drawable's shape and alpha but replaces its pixels with
            // the given color, so a rounded body stays rounded and is filled flat.
            dialogBody?.background?.setColorFilter(PorterDuffColorFilter(Kite.color[color], PorterDuff.Mode.SRC_IN))
            return this
        }

        fun setProgressBarColor(color: Int): CustomProgressDialog {
            // Tints only the indeterminate drawable; a determinate progress drawable would keep
            // its own colors.
            progressBar?.indeterminateDrawable?.setColorFilter(PorterDuffColorFilter(Kite.color[color], PorterDuff.Mode.SRC_IN))
            return this
        }

        /**
         * Reads no instance state, so it yields the same id whenever it is called, even before
         * this subclass's properties are assigned.
         */
        override fun getLayout(): Int {
            return R.layout.dialog_progress
        }
    }

    /**
     * Has no init block, so unlike the progress and success builders it applies no preset colors
     * or icon; its buttons keep their layout styling until a setter changes them.
     */
    class InfoDialog(context: Context) : DialogBuilder<InfoDialog>(context) {
        private val positiveButton: Button? = findView(R.id.btDialogOk)
        private val negativeButton: Button? = findView(R.id.btDialogNO)
        private val neutralButton: Button? = findView(R.id.btDialogNeutral)
        private val dialogBody: RelativeLayout? = findView(R.id.dialog_body)

        fun setDialogBodyBackgroundColor(color : Int): InfoDialog {
            dialogBody?.background?.setColorFilter(PorterDuffColorFilter(Kite.color[color], PorterDuff.Mode.SRC_IN))
            return this
        }

        /**
         * The callback runs before the dialog hides. When isCancelable is false, the dialog stays
         * open after the click and the caller must hide it.
         */
        fun setPositiveButtonClick(selectedYes: () -> Unit): InfoDialog {
            positiveButton?.setOnClickListener {
                selectedYes()
                if (isCancelable)
                    hide()
            }
            return this
        }

        fun setNegativeButtonClick(selectedNo: () -> Unit): InfoDialog {
            negativeButton?.setOnClickListener {
                selectedNo()
                if (isCancelable)
                    hide()
            }
            return this
        }

        /**
         * Unlike the positive and negative handlers, this one hides the dialog whether or not it
         * is cancelable.
         */
        fun setNeutralButtonClick(selectedNeutral: () -> Unit): InfoDialog {
            neutralButton?.setOnClickListener {
                selectedNeutral()
                hide()
            }
            return this
        }

        fun setPositiveButtonBackgroundColor(buttonBackground: Int): InfoDialog {
            positiveButton?.background?.setColorFilter(PorterDuffColorFilter(Kite.color[buttonBackground], PorterDuff.Mode.SRC_IN))
            return this
        }

        fun setPositiveButtonTextColor(textColor: Int): InfoDialog {
            positiveButton?.setTextColor(Kite.color[textColor])
            return this
        }

        /**
         * Only this setter changes the positive button's visibility here; setting just a click
         * handler or colors leaves it as the layout defines.
         */
        fun setPositiveButtonText(text: String): InfoDialog {
            positiveButton?.text = text
            positiveButton?.visibility = View.VISIBLE
            return this
        }

        fun setNegativeButtonbackgroundColor(buttonBackground: Int): InfoDialog {
            negativeButton?.background?.setColorFilter(PorterDuffColorFilter(Kite.color[buttonBackground], PorterDuff.Mode.SRC_IN))
            return this
        }

        /**
         * Changes the label only. The negative button becomes visible through
         * setNegativeButtonTextColor, so showing it with a custom label takes both calls.
         */
        fun setNegativeButtonText(text: String): InfoDialog {
            negativeButton?.text = text

            return this
        }

        fun setNegativeButtonTextColor(textColor: Int): InfoDialog {
            negativeButton?.setTextColor(Kite.color[textColor])
            negativeButton?.visibility = View.VISIBLE
            return this
        }

        fun setNeutralButtonBackgroundColor(buttonBackground: Int): InfoDialog {
            neutralButton?.background?.setColorFilter(PorterDuffColorFilter(Kite.color[buttonBackground], PorterDuff.Mode.SRC_IN))
            return this
        }

        /**
         * Label only; as with the negative button, setNeutralButtonTextColor is the call that
         * makes this button visible.
         */
        fun setNeutralButtonText(text: String): InfoDialog {
            neutralButton?.text = text
            return this
        }

        fun setNeutralButtonTextColor(textColor: Int): InfoDialog {
            neutralButton?.setTextColor(Kite.color[textColor])
            neutralButton?.visibility = View.VISIBLE
            return this
        }


        override fun getLayout(): Int {
            return R.layout.dialog_custom_layout
        }
    }

    /**
     * Uses the same layout and view ids as InfoDialog, so the view with id btDialogNeutral serves
     * here as the done button.
     */
    class SuccessDialog(context: Context) : DialogBuilder<SuccessDialog>(context) {
        private val positiveButton: Button? = findView(R.id.btDialogOk)
        private val negativeButton: Button? = findView(R.id.btDialogNO)
        private val doneButton: Button? = findView(R.id.btDialogNeutral)
        private val dialogBody: RelativeLayout? = findView(R.id.dialog_body)

        /**
         * These presets run after the four properties above are assigned. A later setter call by
         * the caller replaces the color filter set here, so these act only as defaults.
         */
        init {
            setColoredCircle(R.color.dialogSuccessBackgroundColor)
            setDialogIconAndColor(R.drawable.ic_dialog_success, R.color.white, R.string.accessibility_dialog_custom_success_image)
            setNegativeButtonBackgroundColor(R.color.dialogSuccessBackgroundColor)
            setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
            setDoneButtonBackgroundColor(R.color.dialogSuccessBackgroundColor)
        }

        fun setDialogBodyBackgroundColor(color : Int): SuccessDialog {
            dialogBody?.background?.setColorFilter(PorterDuffColorFilter(Kite.color[color], PorterDuff.Mode.SRC_IN))
            return this
        }

        /**
         * Hides after every click regardless of isCancelable, unlike the InfoDialog handlers.
         */
        fun setPositiveButtonClick(selectedYes: () -> Unit): SuccessDialog {
            positiveButton?.setOnClickListener {
                selectedYes.invoke()
                hide()
            }
            return this
        }

        fun setNegativeButtonClick(selectedNo: () -> Unit): SuccessDialog {
            negativeButton?.setOnClickListener {
                selectedNo.invoke()
                hide()
            }
            return this
        }

        fun setDoneButtonClick(selectedDone: () -> Unit): SuccessDialog {
            doneButton?.setOnClickListener {
                selectedDone()
                hide()
            }
            return this
        }

        fun showPositiveButton(show: Boolean): SuccessDialog {
            // Shows or hides the button. The setText methods below also make their buttons visible.
            positiveButton?.visibility = if (show) View.VISIBLE else View.GONE
            return this
        }

        fun showNegativeButton(show: Boolean): SuccessDialog {
            negativeButton?.visibility = if (show) View.VISIBLE else View.GONE
            return this
        }

        fun showDoneButton(show: Boolean): SuccessDialog {
            doneButton?.visibility = if (show) View.VISIBLE else View.GONE
            return this
        }

        fun setPositiveButtonbackgroundColor(buttonBackground: Int): SuccessDialog {
            positiveButton?.background?.setColorFilter(PorterDuffColorFilter(Kite.color[buttonBackground], PorterDuff.Mode.SRC_IN))
            return this
        }

        /**
         * None of the color setters in this class touches visibility; only the show and setText
         * methods do.
         */
        fun setPositiveButtonTextColor(textColor: Int): SuccessDialog {
            positiveButton?.setTextColor(Kite.color[textColor])
            return this
        }

        fun setPositiveButtonText(text: String): SuccessDialog {
            positiveButton?.text = text
            positiveButton?.visibility = View.VISIBLE
            return this
        }

        fun setNegativeButtonBackgroundColor(buttonBackground: Int): SuccessDialog {
            negativeButton?.background?.setColorFilter(PorterDuffColorFilter(Kite.color[buttonBackground], PorterDuff.Mode.SRC_IN))
            return this
        }

        fun setNegativeButtonText(text: String): SuccessDialog {
            negativeButton?.text = text
            negativeButton?.visibility = View.VISIBLE
            return this
        }

        fun setNegativeButtonTextColor(textColor: Int): SuccessDialog {
            negativeButton?.setTextColor(Kite.color[textColor])
            return this
        }

        fun setDoneButtonBackgroundColor(buttonBackground: Int): SuccessDialog {
            doneButton?.background?.setColorFilter(PorterDuffColorFilter(Kite.color[buttonBackground], PorterDuff.Mode.SRC_IN))
            return this
        }

        fun setDoneButtonText(text: String): SuccessDialog {
            doneButton?.text = text
            doneButton?.visibility = View.VISIBLE
            return this
        }

        fun setDoneButtonTextColor(textColor: Int): SuccessDialog {
            doneButton?.setTextColor(Kite.color[textColor])
            return this
        }

        override fun getLayout(): Int {
            return R.layout.dialog_custom_layout
        }
    }

    /**
     * Exposes only the btDialogOk button of the shared layout; the layout's other buttons stay as
     * the layout defines them.
     */
    class ErrorDialog(context: Context) : DialogBuilder<ErrorDialog>(context) {
        private val btDialogOk: Button? = findView(R.id.btDialogOk)
        private val dialogBody: RelativeLayout? = findView(R.id.dialog_body)

        fun setDialogBodyBackgroundColor(color : Int): ErrorDialog {
            dialogBody?.background?.setColorFilter(PorterDuffColorFilter(Kite.color[color], PorterDuff.Mode.SRC_IN))
            return this
        }

        /**
         * The callback runs first, then hide(), with no isCancelable check.
         */
        fun setErrorButtonClick(selecteOk: () -> Unit): ErrorDialog {
            btDialogOk?.setOnClickListener {
                selecteOk.invoke()
                hide()
            }
            return this
        }


        fun setButtonBackgroundColor(buttonBackground: Int): ErrorDialog {
            btDialogOk?.background?.setColorFilter(PorterDuffColorFilter(Kite.color[buttonBackground], PorterDuff.Mode.SRC_IN))
            return this
        }


        fun setButtonTextColor(textColor: Int): ErrorDialog {
            btDialogOk?.setTextColor(Kite.color[textColor])
            return this
        }

        /**
         * Setting the text also makes Ok visible, whatever visibility the layout gives it.
         */
        fun setButtonText(text: String): ErrorDialog {
            btDialogOk?.text = text
            btDialogOk?.visibility = View.VISIBLE
            return this
        }

        /**
         * Same layout as InfoDialog and SuccessDialog; any error styling comes only from the
         * setters, since this class presets no colors.
         */
        override fun getLayout(): Int {
            return R.layout.dialog_custom_layout
        }
    }

}
