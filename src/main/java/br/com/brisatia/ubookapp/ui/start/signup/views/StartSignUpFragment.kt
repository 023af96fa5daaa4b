/*
 * Shows the sign-up screen as a Compose page and turns its button presses into email, Facebook or
 * Google sign-up requests. onCreate registers the Facebook callbacks, the Google client and the
 * activity-result launcher. onCreateView then wires the page callbacks to private handlers and
 * reads the feature flags once. It renders StartSignUpPage whenever the view model's startSignUp
 * state is non-null. Each sign-up path shows a progress dialog on the calling thread, then
 * launches an IO coroutine into a run* function given this fragment.
 */
package br.com.brisatia.ubookapp.ui.start.signup.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.extensions.getViewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.signup.composables.StartSignUpPage
import br.com.brisatia.ubookapp.ui.start.signup.viewmodel.StartSignUpViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.FacebookUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.util.Logger
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.asStateFlow

/**
 * The fragment is both the host view and the receiver passed to the run* functions, which get it
 * as their last argument.
 */
class StartSignUpFragment : BaseFragment() {

    /**
     * The view model is scoped to this fragment through viewModels, so it lives across view
     * re-creation within the same fragment.
     */
    internal val viewModel: StartSignUpViewModel by viewModels { getViewModelFactory(this) }

    /**
     * No-op defaults keep every callback non-null before onCreateView replaces them with the real
     * handlers.
     */
    internal var onToggleAcceptance: () -> Unit = {}
    internal var onClickUseTerms: () -> Unit = {}
    internal var onClickPrivacyPolicy: () -> Unit = {}
    internal var onConfirmButton: () -> Unit = {}
    internal var onConfirmTelcelButton: () -> Unit = {}
    internal var onClickAlreadyCustomerLogin: () -> Unit = {}
    internal var onClickFacebookLogin: () -> Unit = {}
    internal var onClickGoogleLogin: () -> Unit = {}

    /**
     * These flags stay false until onCreateView reads them, and they are read again only when the
     * view is recreated.
     */
    internal var hasFacebookLogin = false
    internal var hasGoogleLogin = false
    internal var isTelcel = false
    var isBrisatiaKids: Boolean = false

    /**
     * Stays null when setGoogleSignInClient gets a null context, and doGoogleSignIn then does
     * nothing.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UIUtil.setActivityStatusBarColor(activity, R.color.homeBackground)

        setupFacebookLogin()

        setGoogleSignInClient(context)

        // The launcher must be registered here, during creation; registering after the fragment
        // has started throws. The result code is not checked, so a cancelled flow also reaches
        // googleHandleSignInResult and fails there instead of being skipped.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()
        ) { result ->
            // There are no request codes
            val data: Intent? = result.data
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            googleHandleSignInResult(task)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // A read-only view of startSignUp; collectAsState below recomposes the page each time it
        // emits.
        val startSignUpStateFlow = viewModel.startSignUp.asStateFlow()

        // The handlers are reassigned on each onCreateView and capture this fragment, so they
        // always act on the current instance.
        onToggleAcceptance = {
            viewModel.toggleAcceptance()
        }

        onClickUseTerms = {
            onTermsClick()
        }

        onClickPrivacyPolicy = {
            onPrivacyClick()
        }

        onConfirmButton = {
            doSignUp()
        }

        onConfirmTelcelButton = {
            Utils.openExternalURL(this.context, "https://store.example/index.php/app")
        }

        onClickAlreadyCustomerLogin = {
            AppUtil.goToHomeLoginActivity(context)
        }

        onClickFacebookLogin = {
            startFacebook()
        }

        onClickGoogleLogin = {
            doGoogleSignIn()
        }

        // Marketplace and environment flags are sampled here, not observed, so a later change does
        // not show until the view is rebuilt.
        hasFacebookLogin = ApplicationCore.shared().marketplace.hasFacebookLogin
        hasGoogleLogin = ApplicationCore.shared().marketplace.hasGoogleLogin
        isTelcel = EnvironmentUtil.canShowTelCelLoginButton()
        isBrisatiaKids = EnvironmentHelper.isBrisatiaKids() || EnvironmentHelper.isPequenosLeitores()

        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    val startSignUp by startSignUpStateFlow.collectAsState()
                    // While startSignUp is null the ComposeView stays empty. This also means the
                    // confirm button can only run doSignUp once a value exists.
                    startSignUp?.let { signUp ->
                        StartSignUpPage(
                            viewModel,
                            signUp,
                            viewModel.acceptance.asStateFlow().value,
                            onToggleAcceptance,
                            onClickUseTerms,
                            onClickPrivacyPolicy,
                            onConfirmButton,
                            onClickFacebookLogin,
                            onClickGoogleLogin,
                            hasFacebookLogin,
                            hasGoogleLogin,
                            isTelcel,
                            isBrisatiaKids,
                            onConfirmTelcelButton,
                            onClickAlreadyCustomerLogin
                        )
                    }
                }
            }
        }
    }

    /**
     * A fixed screen name returned through BaseFragment's getScreenNameForAnalytics override.
     */
    override fun getScreenNameForAnalytics(): String = "Home - Cadastro"

    private fun onTermsClick() {
        // The marketplace base URL is prefixed to the terms path; for a base of X the result is
        // X/termosDeUso/?target=app.
        val marketplaceUrl = String.format(
            Locale.getDefault(),
            "%s/termosDeUso/?target=app",
            MarketplaceHelper.getMarketplaceUrl()
        )
        AppUtil.goToWebViewActivity(
            context,
            Kite.string[(R.string.title_activity_terms_of_use)],
            marketplaceUrl
        )
    }

    private fun onPrivacyClick() {
        // Same scheme as onTermsClick; for a base of X this gives X/privacidade/?target=app.
        val marketplaceUrl = String.format(
            Locale.getDefault(),
            "%s/privacidade/?target=app",
            MarketplaceHelper.getMarketplaceUrl()
        )
        AppUtil.goToWebViewActivity(
            context,
            Kite.string[(R.string.title_activity_privacy_policy)],
            marketplaceUrl
        )
    }

    private fun startFacebook() {
        // The scope is fetched off the main thread, then runFacebookScope is called back on Main
        // with the result.
        launch(Dispatchers.IO) {
            val facebookScope = CustomerSystemService.getFacebookScope()

            withContext(Dispatchers.Main) {
                runFacebookScope(facebookScope, this@StartSignUpFragment)
            }
        }
    }

    private fun setupFacebookLogin() {
        // With Facebook login off, no callback manager is set up; onDestroy still clears it
        // unconditionally.
        if (!ApplicationCore.shared().marketplace.hasFacebookLogin) {
            return
        }

        // The three lambdas are success, error and cancel in that order. Each first hides the
        // progress dialog, so the dialog closes whichever outcome arrives.
        FacebookUtils.setupCallbackManager(
            // handleSuccess
            { token ->
                UIUtil.hideProgressDialog()
                doFacebookSignUpWithAccessToken(token)
            },

            // handleError
            { errorMessage ->
                UIUtil.hideProgressDialog()
                UIUtil.showErrorDialog(
                    requireContext(),
                    Kite.string[(R.string.dialog_title)],
                    errorMessage
                )
            },

            // handleCancel
            { UIUtil.hideProgressDialog() })
    }

    private fun doFacebookSignUpWithAccessToken(accessToken: String?) {
        // A null token ends quietly, before any progress dialog is shown.
        if (accessToken == null) {
            return
        }

        UIUtil.showProgressDialog(
            context,
            Kite.string[(R.string.dialog_title)],
            Kite.string[(R.string.dialog_progress_processing)],
            false
        )

        // The dialog opened above is not dismissed in this method.
        launch(Dispatchers.IO) {
            runFacebookSignUp(accessToken, this@StartSignUpFragment)
        }
    }

    private fun doSignUp() {
        UIUtil.showProgressDialog(
            context,
            Kite.string[(R.string.dialog_title)],
            Kite.string[(R.string.dialog_progress_processing)],
            false
        )

        // The !! reads throw if startSignUp or acceptance is null. The page only exists while
        // startSignUp is non-null, so the fields are read from a present value, captured on the
        // main thread before the IO launch.
        val nickname = viewModel.startSignUp.value!!.nickname
        val email = viewModel.startSignUp.value!!.username
        val password = viewModel.startSignUp.value!!.password
        val passwordConfirm = viewModel.startSignUp.value!!.passwordConfirm
        val acceptance = viewModel.acceptance.value!!

        launch(Dispatchers.IO) {
            runSignUp(
                nickname,
                email,
                password,
                passwordConfirm,
                acceptance,
                this@StartSignUpFragment
            )
        }
    }

    // region Google Sign In
    private fun setGoogleSignInClient(context: Context?) {
        // Requests an ID token for the web client id plus the email address;
        // googleHandleSignInResult uses only the ID token.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(Kite.string[(R.string.default_web_client_id)])
            .requestEmail()
            .build()

        // A null context leaves the client null rather than failing.
        googleSignInClient = context?.let { GoogleSignIn.getClient(it, gso) }
    }

    private fun doGoogleSignIn() {
        // sign out of google accounts
        googleSignInClient?.signOut()

        // Go to google authentication
        val signInIntent: Intent? = googleSignInClient?.signInIntent

        // Without a client there is no intent, and the tap does nothing.
        if (signInIntent != null) {
            resultLauncher?.launch(signInIntent)
        }
    }

    private fun googleHandleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows a failed task as ApiException, which the catch below handles.
            val account = completedTask.getResult(ApiException::class.java)
            // idToken is nullable; a missing token becomes an empty text, which the isEmpty check
            // in doGoogleLoginWithAccessToken stops.
            doGoogleLoginWithAccessToken(account.idToken ?: "")
        } catch (e: ApiException) {
            // A failure is only logged with its status code; the user sees no dialog.
            Logger.e("[StartSignUpFragment : googleHandleSignInResult] failed ${e.statusCode}")
        }
    }

    private fun doGoogleLoginWithAccessToken(accessToken: String) {
        if (accessToken.isEmpty()) {
            return
        }

        // The dialog is shown before switching to IO, on the thread that delivered the sign-in
        // result.
        UIUtil.showProgressDialog(
            context,
            Kite.string[(R.string.dialog_title)],
            Kite.string[(R.string.dialog_progress_processing)],
            false
        )

        launch(Dispatchers.IO) {
            runGoogleLogin(accessToken, this@StartSignUpFragment)
        }
    }
    // endregion

    override fun onDestroy() {
        // Clears the callbacks set up in setupFacebookLogin before the fragment is destroyed.
        FacebookUtils.clearCallbackManager()
        super.onDestroy()
    }

    companion object {
        /**
         * Takes no arguments. All state comes from the view model and the shared ApplicationCore
         * marketplace.
         */
        fun newInstance(): StartSignUpFragment {
            return StartSignUpFragment()
        }
    }

}
