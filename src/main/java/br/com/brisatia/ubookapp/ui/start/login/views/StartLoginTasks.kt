/*
 * Login actions of the login screen. Each suspend task calls the customer service and passes the
 * result to finishSignIn, which hides the progress dialog and then either routes onward or shows
 * the error.
 */
package br.com.brisatia.ubookapp.ui.start.login.views

import br.com.brisatia.ubookapp.ui.start.finishSignIn
import br.com.brisatia.ubookapp.utils.FacebookUtils
import com.brisatia.systemservice.CustomerSystemService

// The login screen's background work.

suspend fun loginTask(username: String, password: String, fragment: StartLoginFragment) =
    finishSignIn(CustomerSystemService.login(username, password), fragment)

/**
 * Not suspending; it only starts the Facebook login for this fragment with the given read
 * permissions.
 */
fun facebookLoginOnMain(scope: ArrayList<String>, fragment: StartLoginFragment) = FacebookUtils.logInWithReadPermissions(fragment, scope)

suspend fun facebookLoginWithAccessTokenTask(accessToken: String, fragment: StartLoginFragment) =
    finishSignIn(CustomerSystemService.loginWithFacebook(accessToken), fragment)

suspend fun googleLoginWithAccessTokenTask(idToken: String, fragment: StartLoginFragment) =
    finishSignIn(CustomerSystemService.loginWithGoogle(idToken), fragment)
