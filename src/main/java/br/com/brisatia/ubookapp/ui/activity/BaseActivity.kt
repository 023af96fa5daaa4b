/*
 * Hosts one fragment that fills the screen and lets it answer back presses first. onCreate builds
 * a bare frame and adds the subclass's fragment only on a fresh start. A back callback then asks
 * that fragment before falling through to the default back.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment

/** Shows the fragment of [getFragmentInstance] as the screen's whole content. */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Called only on a fresh start; after recreation the fragment manager restores the earlier
     * fragment into the frame.
     */
    abstract fun getFragmentInstance(): BaseFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.fragment_placeholder })
        if (savedInstanceState == null) {
            val fragment = getFragmentInstance()
            // commitNow adds the fragment synchronously, so it is attached before onCreate
            // returns.
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_placeholder, fragment)
                .setPrimaryNavigationFragment(fragment)
                .commitNow()
        }
        // Back goes to the shown fragment first; the default back runs only when it agrees.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val fragment = supportFragmentManager.findFragmentById(R.id.fragment_placeholder) as? BaseFragment
                // A missing fragment or a true answer lets back through; only false keeps the
                // press in the fragment.
                if (fragment?.onBackPressed() != false) {
                    // Disabled for the re-dispatch, or this callback would catch the same press
                    // again and loop; it is re-enabled for the next press.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })
    }
}
