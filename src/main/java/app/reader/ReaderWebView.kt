/*
 * Hosts reader content in a WebView with JavaScript and DOM storage turned on and scroll bars
 * turned off, and intercepts text-selection action modes. On Android M and later, each action
 * mode's callback is wrapped so the two listener properties see every prepared mode with its type
 * and can claim menu item clicks first. Below M the callback passes through untouched and the
 * listeners are never called. The wrapper copies the listener values when the mode starts, so set
 * the listeners before a selection begins.
 */
package app.reader

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.telnetro.readingsystem.base.TelnetroReaderFramework

class ReaderWebView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    WebView(context, attrs, defStyleAttr) {

    /**
     * Receives the mode and the type passed to startActionMode, or ActionMode.TYPE_PRIMARY for the
     * one-argument overload.
     */
    var prepareListener: ((ActionMode, Int) -> Unit)? = null
    var itemClickListener: ((ActionMode, MenuItem) -> Boolean)? = null

    init {
        @Suppress("DEPRECATION")
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = false
            mediaPlaybackRequiresUserGesture = false
            minimumFontSize = 1
            minimumLogicalFontSize = 1
            textZoom = 100
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        // This call is static, so the flag applies to every WebView in the process, not only this
        // one.
        setWebContentsDebuggingEnabled(TelnetroReaderFramework.debugEnabled)
    }

    override fun startActionMode(callback: ActionMode.Callback): ActionMode? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.startActionMode(ActionModeCallbackWrapper(callback, prepareListener, itemClickListener, ActionMode.TYPE_PRIMARY), ActionMode.TYPE_PRIMARY)
        } else {
            super.startActionMode(callback)
        }
    }

    override fun startActionMode(callback: ActionMode.Callback, type: Int): ActionMode? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.startActionMode(ActionModeCallbackWrapper(callback, prepareListener, itemClickListener, type), type)
        } else {
            super.startActionMode(callback, type)
        }
    }

    /**
     * Wraps an action mode callback: prepared action modes are reported to [prepareListener] together with their
     * type, and [itemClickListener] gets the first chance to handle item clicks before the delegate does.
     */
    private class ActionModeCallbackWrapper(private val delegate: ActionMode.Callback?, private val prepareListener: ((ActionMode, Int) -> Unit)?, private val itemClickListener: ((ActionMode, MenuItem) -> Boolean)?, private val type: Int) :
        ActionMode.Callback2() {

        // Without a delegate the action mode is still created
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return delegate?.onCreateActionMode(mode, menu) ?: true
        }

        // Lets the delegate prepare the menu first, then reports the mode and its type to the listener
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            if (mode == null) return false
            // The delegate's return value is ignored, so whenever mode is non-null the mode counts
            // as prepared.
            delegate?.onPrepareActionMode(mode, menu)
            prepareListener?.invoke(mode, type)

            return true
        }

        // This gets called when actionMode is destroyed
        override fun onDestroyActionMode(mode: ActionMode?) {
            delegate?.onDestroyActionMode(mode)
        }

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            // With a null mode or item the listener can't be invoked, so only the delegate
            // decides, and the result is false when there is no delegate.
            return if (mode == null || item == null) {
                delegate?.onActionItemClicked(mode, item) ?: false
            } else {
                val handled = itemClickListener?.invoke(mode, item) ?: false
                // If the listener returns true, the delegate never sees the click; a false result,
                // or no listener, falls through to the delegate.
                handled || (delegate?.onActionItemClicked(mode, item) ?: false)
            }
        }

        override fun onGetContentRect(mode: ActionMode?, view: View?, outRect: Rect?) {
            // A plain Callback delegate leaves outRect as the caller passed it.
            if (delegate is ActionMode.Callback2) {
                delegate.onGetContentRect(mode, view, outRect)
            }
        }
    }
}
