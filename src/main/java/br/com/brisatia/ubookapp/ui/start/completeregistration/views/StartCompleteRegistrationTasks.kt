/*
 * Background steps of the completion page. doUpdateInBackground sends the e-mail and hands the
 * result to finishSignIn; confirmExitInBackground signs out and returns to the home screen.
 */
package br.com.brisatia.ubookapp.ui.start.completeregistration.views

import br.com.brisatia.ubookapp.ui.start.finishSignIn
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.systemservice.CustomerSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Completing the registration: the e-mail is saved on the account, or the customer signs out.

suspend fun doUpdateInBackground(email: String, fragment: StartCompleteRegistrationFragment) =
    finishSignIn(CustomerSystemService.updateEmail(email), fragment)

suspend fun confirmExitInBackground(fragment: StartCompleteRegistrationFragment) {
    // Runs on the caller's dispatcher, before any UI work.
    CustomerSystemService.logout()
    // Switches to the main thread to hide the dialog and navigate.
    withContext(Dispatchers.Main) {
        UIUtil.hideProgressDialog()
        AppUtil.goToHomeActivity(fragment.activity)
    }
}
