/*
 * A checkbox preference row that recolours its title, summary and checkbox from the current app
 * theme each time it is bound. The standard CheckBoxPreference binding runs first. Its views are
 * then looked up by their framework ids and tinted with theme colour resources resolved through
 * Kite.
 */
package br.com.brisatia.ubookapp.ui.preference

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.widget.CompoundButtonCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceViewHolder
import br.com.brisatia.ubookapp.app.Application
import com.cioccarellia.kite.Kite

class SimpleCheckBoxPreference : CheckBoxPreference {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : super(context)

    /**
     * Colours are read from currentTheme on each bind, so a rebound row picks up a theme change.
     * Each cast throws if the row layout lacks that id.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val textViewTitle = holder.findViewById(android.R.id.title) as TextView
        textViewTitle.setTextColor(Kite.color[Application.instance.appData.currentTheme.preferenceTextColor])

        val textViewSummary = holder.findViewById(android.R.id.summary) as TextView
        textViewSummary.setTextColor(Kite.color[Application.instance.appData.currentTheme.preferenceSummaryTextColor])

        val checkbox = holder.findViewById(android.R.id.checkbox) as CheckBox
        // The tint is a single-colour ColorStateList, so the checked and unchecked states share
        // one colour.
        CompoundButtonCompat.setButtonTintList(checkbox, ColorStateList.valueOf(Kite.color[Application.instance.appData.currentTheme.checkboxColor]))
    }
}
