/*
 * Two-step SMS login. performLogin requests a code and, on success, shows the activation
 * container; performLoginSmsValidate then sends the pin.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.views

import br.com.brisatia.ubookapp.ui.start.finishSignIn
import br.com.brisatia.ubookapp.ui.start.onMainAfter
import com.brisatia.systemservice.CustomerSystemService

// The SMS login's background work: the code is sent to the phone, then checked.

suspend fun performLogin(ddd: String, phone: String, carrier: String, fragment: StartLoginMobileFragment) =
    onMainAfter(CustomerSystemService.requestSmsCode(ddd, phone, carrier).response, fragment) { fragment.showLoginActivationContainer() }

/**
 * The same phone fields are sent again along with the pin. The result goes through finishSignIn
 * like the other logins.
 */
suspend fun performLoginSmsValidate(ddd: String, phone: String, carrier: String, pin: String, fragment: StartLoginMobileFragment) =
    finishSignIn(CustomerSystemService.loginWithSmsCode(ddd, phone, carrier, pin), fragment)
