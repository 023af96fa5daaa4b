/*
 * Sign-up paths. E-mail sign-up, Facebook and Google each call the customer service and pass the
 * result to finishSignIn, which may still ask for an e-mail. runFacebookScope only starts the
 * Facebook login.
 */
package br.com.brisatia.ubookapp.ui.start.signup.views

import br.com.brisatia.ubookapp.ui.start.finishSignIn
import br.com.brisatia.ubookapp.utils.FacebookUtils
import com.brisatia.systemservice.CustomerSystemService

// The sign-up screen's background work.

fun runFacebookScope(scope: ArrayList<String>, fragment: StartSignUpFragment) = FacebookUtils.logInWithReadPermissions(fragment, scope)

suspend fun runFacebookSignUp(accessToken: String, fragment: StartSignUpFragment) =
    finishSignIn(CustomerSystemService.loginWithFacebook(accessToken), fragment)

/**
 * The fields are passed as entered, including both passwords and the acceptance flag. Any error
 * message comes back in the response and is shown by finishSignIn.
 */
suspend fun runSignUp(nickname: String, email: String, password: String, passwordConfirm: String, acceptance: Boolean, fragment: StartSignUpFragment) =
    finishSignIn(CustomerSystemService.signUp(nickname, email, password, passwordConfirm, acceptance), fragment)

suspend fun runGoogleLogin(idToken: String, fragment: StartSignUpFragment) = finishSignIn(CustomerSystemService.loginWithGoogle(idToken), fragment)
