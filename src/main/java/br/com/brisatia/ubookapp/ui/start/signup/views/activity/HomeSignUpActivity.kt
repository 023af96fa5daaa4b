/*
 * Hosts the sign-up fragment inside BaseActivity; newIntent starts it with no extras.
 */
package br.com.brisatia.ubookapp.ui.start.signup.views.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.signup.views.StartSignUpFragment

class HomeSignUpActivity : BaseActivity() {
    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, HomeSignUpActivity::class.java)
        }
    }

    /**
     * Returns a new StartSignUpFragment on each call.
     */
    override fun getFragmentInstance(): BaseFragment {
        return StartSignUpFragment.newInstance()
    }
}
