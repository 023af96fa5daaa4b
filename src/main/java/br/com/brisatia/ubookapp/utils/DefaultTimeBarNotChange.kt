/*
 * A media3 DefaultTimeBar that stays disabled: setEnabled ignores its argument and always passes
 * false, so player controls calling setEnabled(true) cannot turn it back on.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.util.AttributeSet
import androidx.media3.ui.DefaultTimeBar

class DefaultTimeBarNotChange : DefaultTimeBar {
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    )

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(false)
    }
}
