/*
 * Hosts the login fragment inside BaseActivity; newIntent starts it with no extras.
 */
package br.com.brisatia.ubookapp.ui.start.login.views.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.login.views.StartLoginFragment

class HomeLoginActivity : BaseActivity() {
    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, HomeLoginActivity::class.java)
        }
    }

    /**
     * Returns a new StartLoginFragment on each call.
     */
    override fun getFragmentInstance(): BaseFragment {
        return StartLoginFragment.newInstance()
    }
}
