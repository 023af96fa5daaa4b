/*
 * Opens the intro flow. newIntent builds an explicit intent for this activity, and
 * getFragmentInstance returns a new StartIntroFragment on each call.
 */
package br.com.brisatia.ubookapp.ui.start.intro.views.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.intro.views.StartIntroFragment

class StartIntroActivity : BaseActivity() {

    companion object {
        /**
         * Lets Java callers write StartIntroActivity.newIntent(context) without going through
         * Companion.
         */
        @JvmStatic
        fun newIntent(context: Context) : Intent {
            return Intent(context, StartIntroActivity::class.java)
        }
    }

    override fun getFragmentInstance(): BaseFragment {
        return StartIntroFragment.newInstance()
    }
}
