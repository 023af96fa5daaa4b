/*
 * Hosts the Compose login screen and turns its taps into actions: password login, Facebook and
 * Google sign-in, password recovery, account activation and sign-up. onCreate prepares the status
 * bar, the Facebook callbacks, the Google client and the activity-result launcher, and
 * onCreateView then wires the click lambdas and feature flags into StartLoginPage. Each login path
 * shows a progress dialog and hands the credentials or token, together with the fragment, to a
 * task launched on Dispatchers.IO. Google sign-in runs from the client intent through the
 * launcher, the result callback and a token check to that task. Facebook results arrive through
 * callbacks registered in onCreate and cleared in onDestroy.
 */
package br.com.brisatia.ubookapp.ui.start.login.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.extensions.getViewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.login.composables.StartLoginPage
import br.com.brisatia.ubookapp.ui.start.login.viewmodels.StartLoginViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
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
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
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

class StartLoginFragment : BaseFragment() {
    private val viewModel: StartLoginViewModel by viewModels { getViewModelFactory() }
    /**
     * These public handlers start as no-ops, and onCreateView replaces every one of them, so a
     * value assigned from outside before the view is created is overwritten.
     */
    var onClickForgotPassword: () -> Unit = {}
    var onConfirmButton: () -> Unit = {}
    var onClickFacebookLogin: () -> Unit = {}
    var onClickGoogleLogin: () -> Unit = {}
    var onConfirmActivateAccountButton: () -> Unit = {}
    var onConfirmSecondaryActivateAccountButton: () -> Unit = {}
    var onClickSignUp: () -> Unit = {}
    /**
     * The flags are set in onCreateView from the marketplace and environment helpers and passed to
     * the page as plain values when setContent runs.
     */
    internal var hasFacebookLogin = false
    internal var hasGoogleLogin = false
    internal var hasSignup = false
    internal var isTelcel = false
    internal var isBrisatiaKids = false
    /**
     * Both stay null until onCreate; if either is null, tapping Google sign-in does nothing.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ComposeView(requireContext()).apply {
        onClickForgotPassword = {
            onForgotPassword()
        }
        onConfirmButton = {
            doLogin()
        }
        onClickFacebookLogin = {
            loginFacebook()
        }
        onClickGoogleLogin = {
            googleSigning()
        }
        // The first environment check that matches, in this order, picks the activation target;
        // when none matches, the button does nothing.
        onConfirmActivateAccountButton = {
            if (isTelcel) {
                Utils.openExternalURL(
                    this@StartLoginFragment.context,
                    "https://partner-portal.example/index.php/app"
                )
            } else if (EnvironmentHelper.isClaroAudiobooks()) {
                Utils.openExternalURL(
                    this@StartLoginFragment.context,
                    "https://audiobooks-activation.example/activate"
                )
            } else if (EnvironmentHelper.isClaroEbooks()) {
                Utils.openExternalURL(
                    this@StartLoginFragment.context,
                    "https://ebooks-activation.example/activate"
                )
            } else if (EnvironmentHelper.isBrisatiaJornais()) {
                // The web view gets an empty title and a path appended to the marketplace base
                // URL.
                AppUtil.goToWebViewActivity(
                    this@StartLoginFragment.context,
                    "",
                    MarketplaceHelper.getMarketplaceUrl() + "/vivo?target=app"
                )
            }
        }

        // Only one environment has a secondary activation action; in every other one this lambda
        // does nothing.
        onConfirmSecondaryActivateAccountButton = {
            if (EnvironmentHelper.isBrisatiaJornais()) {
                AppUtil.goToWebViewActivity(
                    this@StartLoginFragment.context,
                    "",
                    MarketplaceHelper.getMarketplaceUrl() + "/partnerIntegration?target=app"
                )
            }
        }
        onClickSignUp = {
            AppUtil.goToHomeSignUpActivity(this@StartLoginFragment.context)
        }
        // The flags are read again each time the view is created, so a recreated view picks up the
        // marketplace settings of that moment.
        hasFacebookLogin = ApplicationCore.shared().marketplace.hasFacebookLogin
        hasGoogleLogin = ApplicationCore.shared().marketplace.hasGoogleLogin
        hasSignup = ApplicationCore.shared().marketplace.hasSignup
        isTelcel = EnvironmentUtil.canShowTelCelLoginButton()
        isBrisatiaKids =
            EnvironmentHelper.isBrisatiaKids() || EnvironmentHelper.isPequenosLeitores()

        setContent {
            AppCompatTheme {
                // The lambdas and flags are passed by position, so their order must match the
                // parameter order of StartLoginPage.
                StartLoginPage(
                    viewModel,
                    onConfirmButton,
                    onClickForgotPassword,
                    onClickFacebookLogin,
                    onClickGoogleLogin,
                    hasFacebookLogin,
                    hasGoogleLogin,
                    hasSignup,
                    isTelcel,
                    isBrisatiaKids,
                    onConfirmActivateAccountButton,
                    onConfirmSecondaryActivateAccountButton,
                    onClickSignUp
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UIUtil.setActivityStatusBarColor(activity, R.color.homeBackground)
        // The Facebook callbacks and the Google client are ready before any button exists, because
        // the view is created only after onCreate.
        setupFacebookLogin()
        setGoogleSignInClient(context)

        // Activity Result API launchers must be registered before the fragment is started, which
        // is why registration happens here; the callback turns the returned intent into a sign-in
        // task for googleHandleSignInResult.
        this.resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val task: Task<GoogleSignInAccount> =
                    GoogleSignIn.getSignedInAccountFromIntent(result.data)
                googleHandleSignInResult(task)
            }
    }

    private fun onForgotPassword() {
        AppEvents.onForgetPassword()
        val marketplaceUrl = MarketplaceHelper.getMarketplaceUrl()
        // The format string appends /forgotPassword/?target=app to the marketplace base URL; a
        // plain %s is not changed by the default locale.
        AppUtil.goToWebViewActivity(
            context,
            "",
            String.format(
                Locale.getDefault(),
                "%s/forgotPassword/?target=app",
                marketplaceUrl
            )
        )
    }

    private fun googleSigning() {
        doGoogleSignIn()
    }

    private fun loginFacebook() {
        // Whichever Facebook callback fires hides this dialog. Only the scope lookup runs on IO,
        // and the login UI is started back on Main.
        UIUtil.showProgressDialog(context)
        launch(Dispatchers.IO) {
            val scope = CustomerSystemService.getFacebookScope()
            withContext(Dispatchers.Main) {
                facebookLoginOnMain(scope, this@StartLoginFragment)
            }
        }
    }

    private fun setupFacebookLogin() {
        // This is the same marketplace flag that is passed to the page as hasFacebookLogin; when
        // it is off, no callbacks are registered.
        if (!ApplicationCore.shared().marketplace.hasFacebookLogin) {
            return
        }

        // Every outcome hides the dialog opened by loginFacebook; on success a second,
        // non-cancelable dialog is opened in doFacebookLoginWithAccessToken.
        FacebookUtils.setupCallbackManager(
            // onSuccess
            { accessToken ->
                UIUtil.hideProgressDialog()
                doFacebookLoginWithAccessToken(accessToken)
            },

            // onError
            { message ->
                UIUtil.hideProgressDialog()
                UIUtil.showErrorDialog(
                    requireContext(),
                    Kite.string.get(R.string.dialog_title),
                    message
                )
            },

            // onCancel
            {
                UIUtil.hideProgressDialog()
            }
        )
    }

    private fun doFacebookLoginWithAccessToken(accessToken: String?) {
        // A null token ends the flow quietly, and no dialog is left open because the callback has
        // already hidden it.
        if (accessToken == null) {
            return
        }

        UIUtil.showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_progress_processing),
            false
        )
        // The network login runs on IO. The task receives the fragment to dismiss the
        // non-cancelable dialog and go on from there.
        launch(Dispatchers.IO) {
            facebookLoginWithAccessTokenTask(
                accessToken,
                this@StartLoginFragment
            )
        }
    }

    private fun doLogin() {
        // Without an attached context no dialog can be shown, so the tap is ignored.
        if (context == null) {
            return
        }
        // Missing view-model state becomes empty strings, so loginTask always receives non-null
        // credentials.
        val username = viewModel.startLogin.value?.username ?: ""
        val password = viewModel.startLogin.value?.password ?: ""

        UIUtil.showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_progress_processing),
            false
        )
        launch(Dispatchers.IO) {
            loginTask(
                username,
                password,
                this@StartLoginFragment
            )
        }
    }

    private fun setGoogleSignInClient(context: Context?) {
        // The ID token is requested with the web client ID resource, so the account returned to
        // googleHandleSignInResult carries an ID token.
        val webClientId = Kite.string.get(R.string.default_web_client_id)

        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(webClientId)
            .requestEmail()
            .build()
        // If the context is null, the client stays null and doGoogleSignIn later does nothing.
        googleSignInClient = context?.let { GoogleSignIn.getClient(it, gso) }
    }

    private fun doGoogleSignIn() {
        // Signing out first drops the cached account, so the user picks an account again rather
        // than reusing the last one.
        googleSignInClient?.signOut()
        val intent = googleSignInClient?.signInIntent
        intent?.let { resultLauncher?.launch(it) }
    }

    private fun googleHandleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows the task's failure as ApiException, which the catch branch
            // handles.
            val account: GoogleSignInAccount = completedTask.getResult(ApiException::class.java)
            // A missing ID token reaches the login call as null, which its null check stops.
            doGoogleLoginWithAccessToken(account.idToken)
        } catch (e: ApiException) {
            Logger.e("[StartLoginFragment : googleHandleSignInResult] Login with Google failed with status: " + e.statusCode)
            // A sign-in cancelled by the user shows no error
            if (e.statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                // The error dialog needs a context; if the fragment is detached, the failure is
                // only logged.
                context?.let {
                    UIUtil.showErrorDialog(
                        it,
                        Kite.string.get(R.string.dialog_title),
                        Kite.string.get(R.string.error_generic_connection)
                    )
                }
            }
        }
    }

    private fun doGoogleLoginWithAccessToken(accessToken: String?) {
        // No dialog is open yet at this point, so returning early leaves the screen unchanged.
        if (accessToken == null) {
            return
        }

        UIUtil.showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_progress_processing),
            false
        )
        launch(Dispatchers.IO) {
            googleLoginWithAccessTokenTask(
                accessToken,
                this@StartLoginFragment
            )
        }
    }

    override fun onDestroy() {
        // Clearing the callbacks here stops them from keeping a reference to this fragment after
        // it is destroyed.
        FacebookUtils.clearCallbackManager()
        super.onDestroy()
    }

    companion object {
        fun newInstance() = StartLoginFragment()
    }
}
