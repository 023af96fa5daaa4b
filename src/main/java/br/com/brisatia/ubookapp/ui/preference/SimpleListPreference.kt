/*
 * A list preference row whose title and summary text take their colours from the current app theme
 * on every bind, after the normal ListPreference binding.
 */
package br.com.brisatia.ubookapp.ui.preference

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder
import br.com.brisatia.ubookapp.app.Application
import com.cioccarellia.kite.Kite

class SimpleListPreference : ListPreference {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : super(context)

    /**
     * Only the title and summary are recoloured. Either cast throws if its id is missing from the
     * row layout.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val textViewTitle = holder.findViewById(android.R.id.title) as TextView
        textViewTitle.setTextColor(Kite.color[Application.instance.appData.currentTheme.preferenceTextColor])

        val textViewSummary = holder.findViewById(android.R.id.summary) as TextView
        textViewSummary.setTextColor(Kite.color[Application.instance.appData.currentTheme.preferenceSummaryTextColor])
    }
}
