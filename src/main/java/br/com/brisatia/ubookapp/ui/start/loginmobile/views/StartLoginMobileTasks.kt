package br.com.brisatia.ubookapp.ui.start.loginmobile.views

import br.com.brisatia.ubookapp.ui.start.finishSignIn
import br.com.brisatia.ubookapp.ui.start.onMainAfter
import com.brisatia.systemservice.CustomerSystemService

// The SMS login's background work: the code is sent to the phone, then checked.

suspend fun performLogin(ddd: String, phone: String, carrier: String, f: StartLoginMobileFragment) =
    onMainAfter(CustomerSystemService.requestSmsCode(ddd, phone, carrier).response, f) { f.showLoginActivationContainer() }

suspend fun performLoginSmsValidate(ddd: String, phone: String, carrier: String, pin: String, f: StartLoginMobileFragment) =
    finishSignIn(CustomerSystemService.loginWithSmsCode(ddd, phone, carrier, pin), f)
