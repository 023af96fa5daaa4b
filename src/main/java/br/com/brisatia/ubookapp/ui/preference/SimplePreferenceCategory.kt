/*
 * A preference category header whose title colour comes from the current theme's
 * preferenceTitleTextColor. The colour is set after the standard category binding on each bind.
 */
package br.com.brisatia.ubookapp.ui.preference

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import br.com.brisatia.ubookapp.app.Application
import com.cioccarellia.kite.Kite

class SimplePreferenceCategory : PreferenceCategory {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : super(context)

    /**
     * Only the title is recoloured. A category layout without android.R.id.title makes the cast
     * throw.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val textViewTitle = holder.findViewById(android.R.id.title) as TextView
        textViewTitle.setTextColor(Kite.color[Application.instance.appData.currentTheme.preferenceTitleTextColor])
    }
}
