package br.com.brisatia.ubookapp.ui.account.profile.views

import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

/** After the sign-out: back to the logged-out start. */
fun logoutOnMainThread(fragment: AccountProfileFragment) {
    // Call on the main thread, since both steps touch the UI.
    UIUtil.hideProgressDialog()
    AppUtil.goToHomeActivity(fragment.activity)
}
