/*
 * Hosts the mobile login fragment inside BaseActivity; newIntent starts it with no extras.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.views.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.loginmobile.views.StartLoginMobileFragment

class HomeLoginMobileActivity : BaseActivity() {
    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, HomeLoginMobileActivity::class.java)
        }
    }

    /**
     * Returns a new StartLoginMobileFragment on each call.
     */
    override fun getFragmentInstance(): BaseFragment {
        return StartLoginMobileFragment.newInstance()
    }
}
