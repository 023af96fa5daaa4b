package br.com.brisatia.ubookapp.ui.start.login.views

import br.com.brisatia.ubookapp.ui.start.finishSignIn
import br.com.brisatia.ubookapp.utils.FacebookUtils
import com.brisatia.systemservice.CustomerSystemService

// The login screen's background work.

suspend fun loginTask(username: String, password: String, f: StartLoginFragment) =
    finishSignIn(CustomerSystemService.login(username, password), f)

fun facebookLoginOnMain(scope: ArrayList<String>, f: StartLoginFragment) = FacebookUtils.logInWithReadPermissions(f, scope)

suspend fun facebookLoginWithAccessTokenTask(accessToken: String, f: StartLoginFragment) =
    finishSignIn(CustomerSystemService.loginWithFacebook(accessToken), f)

suspend fun googleLoginWithAccessTokenTask(idToken: String, f: StartLoginFragment) =
    finishSignIn(CustomerSystemService.loginWithGoogle(idToken), f)
