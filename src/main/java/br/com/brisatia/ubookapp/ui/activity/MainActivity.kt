package br.com.brisatia.ubookapp.ui.activity

import android.os.Bundle
import br.com.brisatia.ubookapp.ui.account.profile.views.AccountProfileFragment
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.PushNotificationUtils

/** The signed-in start: the customer's profile, which leads to the other signed-in screens. */
class MainActivity : BaseActivity() {
    override fun getFragmentInstance(): BaseFragment = AccountProfileFragment.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PushNotificationUtils.registerInBackground(this)
    }
}
