/*
 * A plain preference row that applies theme colours to its title and summary whenever it is bound,
 * so rebinding after a theme change refreshes them.
 */
package br.com.brisatia.ubookapp.ui.preference

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import br.com.brisatia.ubookapp.app.Application
import com.cioccarellia.kite.Kite

class SimplePreference : Preference {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : super(context)

    /**
     * super binds the text first, and the colours then override whatever styling the layout
     * applied. A missing title or summary view makes its cast throw.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val textViewTitle = holder.findViewById(android.R.id.title) as TextView
        textViewTitle.setTextColor(Kite.color[Application.instance.appData.currentTheme.preferenceTextColor])

        // The summary uses a separate theme colour from the title.
        val textViewSummary = holder.findViewById(android.R.id.summary) as TextView
        textViewSummary.setTextColor(Kite.color[Application.instance.appData.currentTheme.preferenceSummaryTextColor])
    }
}
