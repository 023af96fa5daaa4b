/*
 * Hosts the complete-registration page in a ComposeView and hands it the view model plus two
 * callbacks. Closing sets a shared skip flag and opens the main activity. Confirming hides the
 * keyboard, shows a progress dialog and runs doUpdateInBackground on the IO dispatcher with the
 * current e-mail. A back press asks first, then runs confirmExitInBackground the same way.
 */
package br.com.brisatia.ubookapp.ui.start.completeregistration.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.extensions.getViewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.completeregistration.composables.StartCompleteRegistrationPage
import br.com.brisatia.ubookapp.ui.start.completeregistration.viewmodels.StartCompleteRegistrationViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.brisatia.helper.SharedDataHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StartCompleteRegistrationFragment : BaseFragment() {

    /**
     * This is scoped to the fragment, so the page and doUpdate read the same email state.
     */
    private val viewModel : StartCompleteRegistrationViewModel by viewModels { getViewModelFactory() }

    private var onClickClose: () -> Unit = {}
    private var onConfirmButton: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The callbacks are assigned before setContent, so the page receives these handlers rather
        // than the empty defaults.
        onClickClose = {
            SharedDataHelper.updateEmailSkip = true
            AppUtil.goToMainActivity(context)
        }

        onConfirmButton = {
            doUpdate()
        }

        return ComposeView(requireContext()).apply {
            setContent{
                AppCompatTheme{
                    StartCompleteRegistrationPage(
                        viewModel = viewModel,
                        onConfirmButton = onConfirmButton,
                        onClickClose = onClickClose
                    )
                }
            }
        }
    }

    private fun doUpdate(){
        UIUtil.hideKeyboard(activity)

        // An untouched field leaves the value null, which is sent as an empty e-mail.
        val emailUpdated = viewModel.email.value ?: ""

        // The dialog is shown before the launch, so it covers the screen while the update runs on
        // the IO dispatcher. The fragment itself is passed so the background routine can act on it
        // afterwards.
        UIUtil.showProgressDialog(context, Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_progress_processing),false)
        launch(Dispatchers.IO) {
            doUpdateInBackground(emailUpdated, this@StartCompleteRegistrationFragment)
        }
    }

    override fun onBackPressed(): Boolean {
        UIUtil.showDoubleChoiceAlert(context, Kite.string.get(R.string.dialog_exit_from_complete_register), Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_ok_button), Kite.string.get(R.string.cancel),
            {
                UIUtil.showProgressDialog(context, Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_progress_processing),false)
                launch(Dispatchers.IO) {
                    confirmExitInBackground(this@StartCompleteRegistrationFragment)
                }
            },
            {
            })

        // This returns false at once; any exit happens later, from the alert's confirm callback.
        return false
    }

    override fun getScreenNameForAnalytics(): String {
        return "Home - Completar Cadastro"
    }

    companion object {

        @JvmStatic
        fun newInstance(): StartCompleteRegistrationFragment{
            return StartCompleteRegistrationFragment()
        }
    }
}
