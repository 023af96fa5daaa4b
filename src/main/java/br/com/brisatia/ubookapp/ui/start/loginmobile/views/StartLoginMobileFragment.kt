/*
 * Shows the two-step phone login as a Compose page fed by StartLoginMobileViewModel's state flows,
 * which onCreateView collects so each change recomposes the page. The login and SMS-validate
 * callbacks show a progress dialog, read the entered values, strip dashes from the number and hand
 * the request to a coroutine on Dispatchers.IO. showLoginActivationContainer moves to the code
 * step and starts a 60-second CountDownTimer whose ticks write the remaining time into the view
 * model. Cancelling clears the code, stops the timer, hides the time and returns to step one.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.views

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import br.com.brisatia.ubookapp.extensions.getViewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.loginmobile.composables.StartLoginMobilePage
import br.com.brisatia.ubookapp.ui.start.loginmobile.viewmodels.StartLoginMobileViewModel
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.google.accompanist.appcompattheme.AppCompatTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class StartLoginMobileFragment : BaseFragment() {

    /**
     * Scoped to this fragment and built with the factory from getViewModelFactory.
     */
    @VisibleForTesting
    internal val viewModel by viewModels<StartLoginMobileViewModel>() { getViewModelFactory() }

    /**
     * A no-op until onCreateView assigns the real handler; the same holds for the two callbacks
     * below.
     */
    @VisibleForTesting
    internal var onLoginClick: () -> Unit = {}

    @VisibleForTesting
    internal var onLoginSMSValidate: () -> Unit = {}

    @VisibleForTesting
    internal var onCancelClick: () -> Unit = {}

    /**
     * Sent unchanged as the carrier argument of both the login and the validation request.
     */
    private val loginCarrier = "123"

    /**
     * Sixty seconds; it is both the timer length and the full time shown before counting starts.
     */
    private val countDownInMilliseconds = 60000L

    /**
     * A single reference, so starting again or cancelling stops the timer that is already running.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun getScreenNameForAnalytics(): String {
        return "Home - Login - Mobile"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        UIUtil.setActivityStatusBarColor(activity, br.com.brisatia.ubookapp.R.color.homeBackground)

        // The !! reads depend on init having set empty strings, so untouched fields are sent as ""
        // and do not fail.
        onLoginClick = {
            UIUtil.showProgressDialog(
                context,
                Kite.string.get(br.com.brisatia.ubookapp.R.string.dialog_title),
                Kite.string.get(br.com.brisatia.ubookapp.R.string.dialog_progress_message),
                false
            )
            this.onLogin(
                phoneDDD = viewModel.loginPhoneDDD.asStateFlow().value!!,
                phoneNumber = viewModel.loginPhoneNumber.asStateFlow().value!!,
                carrier = this.loginCarrier
            )
        }

        // Same flow as login, plus the typed activation code sent as the pin.
        onLoginSMSValidate = {
            UIUtil.showProgressDialog(
                context,
                Kite.string.get(br.com.brisatia.ubookapp.R.string.dialog_title),
                Kite.string.get(br.com.brisatia.ubookapp.R.string.dialog_progress_message),
                false
            )
            this.onLoginSMSValidate(
                phoneDDD = viewModel.loginPhoneDDD.asStateFlow().value!!,
                phoneNumber = viewModel.loginPhoneNumber.asStateFlow().value!!,
                carrier = this.loginCarrier,
                pinCode = viewModel.activationCode.asStateFlow().value!!
            )
        }

        // Clears the typed code, stops the timer, which also hides the time, and then flips back
        // to step one.
        onCancelClick = {
            viewModel.activationCode.value = ""
            this.stopCountDown()
            viewModel.toggleContainer()
        }

        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {

                    // Never null, because the view model's init sets it and toggles only negate
                    // it.
                    val containerStepOne =
                        viewModel.containerStepOne.collectAsState().value!!
                    // Falls back to an empty string if the flow were ever null.
                    val fullTimeUntilSmsReach =
                        viewModel.fullTimeUntilSmsReach.collectAsState().value ?: ""
                    val timeUntilSmsReach =
                        viewModel.timeUntilSmsReach.collectAsState().value ?: ""

                    val showTime = viewModel.showTime.collectAsState().value!!

                    StartLoginMobilePage(
                        viewModel = viewModel,
                        isStep1 = containerStepOne,
                        onLoginClick = onLoginClick,
                        onLoginSMSValidate = onLoginSMSValidate,
                        onCancelClick = onCancelClick,
                        fullTimeUntilSmsReach = fullTimeUntilSmsReach,
                        timeUntilSmsReach = timeUntilSmsReach,
                        showTime = showTime
                    )

                }
            }
        }

    }

    private fun onLogin(phoneDDD: String, phoneNumber: String, carrier: String) {

        // Only dashes are removed, so "98765-4321" becomes "987654321"; spaces or other symbols
        // are kept.
        val phoneCleaned = phoneNumber.replace("-", "")

        // The keyboard is hidden on the calling thread before the request moves to the IO
        // dispatcher.
        UIUtil.hideKeyboard(activity)
        launch(Dispatchers.IO) {
            performLogin(phoneDDD, phoneCleaned, carrier, this@StartLoginMobileFragment)
        }

    }

    private fun onLoginSMSValidate(
        phoneDDD: String,
        phoneNumber: String,
        carrier: String,
        pinCode: String
    ) {

        val phoneCleaned = phoneNumber.replace("-", "")

        UIUtil.hideKeyboard(activity)
        launch(Dispatchers.IO) {
            performLoginSmsValidate(
                phoneDDD,
                phoneCleaned,
                carrier,
                pinCode,
                this@StartLoginMobileFragment
            )
        }
    }

    /**
     * Switches to the code-entry step and starts the SMS countdown; a timer still running is
     * cancelled first.
     */
    @VisibleForTesting
    internal fun showLoginActivationContainer() {
        // toggleContainer flips the step instead of setting it, so this expects the page to be on
        // step one.
        viewModel.toggleContainer()
        // Shows the time again, since an earlier stopCountDown may have hidden it.
        viewModel.showTime.value = true
        this.startCountDown()
    }

    private fun startCountDown() {

        // Both texts start at the full 60000 ms, formatted by Utils as a clock value in seconds.
        this.viewModel.timeUntilSmsReach.value =
            Utils.toClockTimestampInSecondsFormat(this.countDownInMilliseconds)
        this.viewModel.fullTimeUntilSmsReach.value =
            Utils.toClockTimestampInSecondsFormat(this.countDownInMilliseconds)

        countDownTimer?.cancel()
        // With a 1000 ms interval, onTick receives the milliseconds left about once a second,
        // which are shown until the timer ends.
        countDownTimer = object : CountDownTimer(countDownInMilliseconds, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                viewModel.timeUntilSmsReach.value =
                    Utils.toClockTimestampInSecondsFormat(millisUntilFinished)
            }

            override fun onFinish() {
                viewModel.timeUntilSmsReach.value = Utils.toClockTimestampInSecondsFormat(0L)
                viewModel.timeUntilSmsReach.value =
                    Utils.toClockTimestampInSecondsFormat(countDownInMilliseconds)
                // Hides the time; cancelling the timer that has just finished has no further
                // effect.
                stopCountDown()
            }

        }.start()

    }

    private fun stopCountDown() {
        // Hidden first, so the time disappears even when no timer was ever started and the
        // safe-call cancel does nothing.
        viewModel.showTime.value = false
        countDownTimer?.cancel()
    }

    // The timer is kept across a configuration change, as the view model it writes to is.
    override fun onDestroy() {
        // The != true check also cancels when no activity is attached.
        if (activity?.isChangingConfigurations != true) countDownTimer?.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * Builds the fragment with no arguments.
         */
        fun newInstance() = StartLoginMobileFragment()
    }

}
