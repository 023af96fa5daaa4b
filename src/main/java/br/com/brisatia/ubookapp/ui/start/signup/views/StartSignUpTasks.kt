package br.com.brisatia.ubookapp.ui.start.signup.views

import br.com.brisatia.ubookapp.ui.start.finishSignIn
import br.com.brisatia.ubookapp.utils.FacebookUtils
import com.brisatia.systemservice.CustomerSystemService

// The sign-up screen's background work.

fun runFacebookScope(scope: ArrayList<String>, f: StartSignUpFragment) = FacebookUtils.logInWithReadPermissions(f, scope)

suspend fun runFacebookSignUp(accessToken: String, f: StartSignUpFragment) =
    finishSignIn(CustomerSystemService.loginWithFacebook(accessToken), f)

suspend fun runSignUp(nickname: String, email: String, password: String, passwordConfirm: String, acceptance: Boolean, f: StartSignUpFragment) =
    finishSignIn(CustomerSystemService.signUp(nickname, email, password, passwordConfirm, acceptance), f)

suspend fun runGoogleLogin(idToken: String, f: StartSignUpFragment) = finishSignIn(CustomerSystemService.loginWithGoogle(idToken), f)
