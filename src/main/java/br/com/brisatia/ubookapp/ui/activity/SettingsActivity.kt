/*
 * Shows the settings screen by building a bare frame as the content and putting the settings
 * fragment into it on the first creation only.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.fragment.SettingsFragment

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.fragment_placeholder })
        // On re-creation the fragment manager restores the fragment from the saved state, so
        // adding it again would put a second copy over the first.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_placeholder, SettingsFragment.newInstance()).commitNow()
        }
    }
}
