package br.com.brisatia.ubookapp.ui.start

import androidx.fragment.app.Fragment
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.CustomerResult
import com.brisatia.domain.Response
import com.brisatia.helper.SharedDataHelper
import com.cioccarellia.kite.Kite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** After a backend call: on the main thread, hides the progress dialog, then goes on or shows the server's message. */
internal suspend fun onMainAfter(response: Response, fragment: Fragment, onSuccess: () -> Unit) = withContext(Dispatchers.Main) {
    // The dialog is hidden before the context check, so it closes even when the fragment is
    // detached.
    UIUtil.hideProgressDialog()
    // A detached fragment skips both the success step and the error dialog.
    val context = fragment.context ?: return@withContext
    if (response.success) onSuccess() else UIUtil.showErrorDialog(context, Kite.string[R.string.dialog_title], response.message)
}

/** After a sign-in: opens the signed-in app, or first asks for the e-mail the account lacks. */
internal suspend fun finishSignIn(result: CustomerResult, fragment: Fragment) = onMainAfter(result.response, fragment) {
    // An account without an e-mail goes to complete its registration, unless updateEmailSkip is
    // set.
    if (result.customer?.email.isNullOrEmpty() && !SharedDataHelper.updateEmailSkip) {
        AppUtil.goToCompleteRegistrationActivity(fragment.context)
    } else {
        AppUtil.goToMainActivity(fragment.context)
    }
}
