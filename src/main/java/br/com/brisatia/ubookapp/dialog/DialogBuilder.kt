/*
 * Subclasses name a layout, the base inflates it into a title-less Dialog with a transparent
 * window, and the setters fill views with the shared ids when the layout has them. The type
 * parameter T lets chained calls keep the subclass type.
 */
package br.com.brisatia.ubookapp.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import br.com.brisatia.ubookapp.R
import com.cioccarellia.kite.Kite

/**
 * Base of the app's dialogs: a window holding the layout of [getLayout], which is inflated here,
 * before the subclasses look up their views. Every setter returns the builder itself.
 */
abstract class DialogBuilder<T : DialogBuilder<T>>(context: Context) {
    private val dialog = Dialog(context)
    /**
     * getLayout() runs during the base constructor, before subclass fields are set, so it must not
     * read subclass state.
     */
    private val view: View = LayoutInflater.from(context).inflate(getLayout(), null)

    var isCancelable = true
        private set

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    abstract fun getLayout(): Int

    /**
     * Returns null when the layout lacks the id, and each setter then does nothing for that view.
     */
    protected fun <V : View> findView(@IdRes id: Int): V? = view.findViewById(id)

    /**
     * Unchecked; it holds as long as each subclass passes itself as T.
     */
    @Suppress("UNCHECKED_CAST")
    private fun self() = this as T

    fun setTitle(title: String): T = self().also { findView<TextView>(R.id.dialog_title)?.text = title }

    fun setMessage(message: String): T = self().also { findView<TextView>(R.id.dialog_message)?.text = message }

    /**
     * isCancelable mirrors the dialog's setting, so callers can read it back.
     */
    fun setCancelable(cancelable: Boolean): T = self().also {
        isCancelable = cancelable
        dialog.setCancelable(cancelable)
    }

    fun setColoredCircle(@ColorRes color: Int): T = self().also {
        // SRC_IN tints the circle's background with the colour and keeps its shape; a view without
        // a background is skipped.
        findView<View>(R.id.dialog_circle)?.background?.colorFilter = PorterDuffColorFilter(Kite.color[color], PorterDuff.Mode.SRC_IN)
    }

    fun setDialogIconAndColor(@DrawableRes icon: Int, @ColorRes color: Int, @StringRes description: Int): T = self().also {
        findView<ImageView>(R.id.dialog_icon)?.apply {
            setImageResource(icon)
            setColorFilter(Kite.color[color])
            contentDescription = Kite.string[description]
            // Made visible here; otherwise the icon keeps the visibility its layout sets.
            visibility = View.VISIBLE
        }
    }

    fun show(): T = self().also { dialog.show() }

    /**
     * Calls dismiss, not Dialog.hide.
     */
    fun hide() = dialog.dismiss()
}
