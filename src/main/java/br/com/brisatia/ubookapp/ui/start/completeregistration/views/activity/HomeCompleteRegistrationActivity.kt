/*
 * Hosts the registration-completion fragment inside BaseActivity. newIntent adds no extras, since
 * the fragment takes no arguments.
 */
package br.com.brisatia.ubookapp.ui.start.completeregistration.views.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.completeregistration.views.StartCompleteRegistrationFragment

class HomeCompleteRegistrationActivity : BaseActivity() {
    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, HomeCompleteRegistrationActivity::class.java)
        }
    }

    /**
     * Returns a new fragment on each call.
     */
    override fun getFragmentInstance(): BaseFragment {
        return StartCompleteRegistrationFragment.newInstance()
    }
}
