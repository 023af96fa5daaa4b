/*
 * Supplies ready-made composable lambdas for the sign-up screen: centered hint texts in the shared
 * hint color, white button labels, two 45dp social login icons and a preview that renders the
 * whole page. Each lambda is stored as a value in one object, so every caller gets the same
 * instance rather than a new lambda per call.
 */
package br.com.brisatia.ubookapp.ui.start.signup.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.StartSignUp
import br.com.brisatia.ubookapp.ui.start.signup.viewmodel.StartSignUpViewModel

object StartSignupScreenComposablesSingletons {
    /**
     * The nickname hint alone sets maxLines = 1, so a long translation is cut to one line, while
     * the other hints may wrap.
     */
    internal val nicknameHint: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.nickname), modifier = Modifier.fillMaxWidth(), color = colorResource(id = R.color.homeEditTextHintColor), fontSize = 16.sp, textAlign = TextAlign.Center, maxLines = 1)
    }
    internal val usernameHint: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.signup_username), modifier = Modifier.fillMaxWidth(), color = colorResource(id = R.color.homeEditTextHintColor), fontSize = 16.sp, textAlign = TextAlign.Center)
    }
    internal val passwordHint: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.password), modifier = Modifier.fillMaxWidth(), color = colorResource(id = R.color.homeEditTextHintColor), fontSize = 16.sp, textAlign = TextAlign.Center)
    }
    // Only touches Icons.Filled; draws nothing
    internal val emptyPasswordIcon: @Composable () -> Unit = {
        Icons.Filled
    }
    internal val passwordConfirmHint: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.password_confirm), modifier = Modifier.fillMaxWidth(), color = colorResource(id = R.color.homeEditTextHintColor), fontSize = 16.sp, textAlign = TextAlign.Center)
    }
    // Only touches Icons.Filled; draws nothing
    internal val emptyPasswordConfirmIcon: @Composable () -> Unit = {
        Icons.Filled
    }
    /**
     * The RowScope receiver lets this label fill a slot typed RowScope.() -> Unit, such as the
     * content of a material Button.
     */
    internal val confirmButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.button_confirm), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.1.sp)
    }
    /**
     * Both social icons are drawn at 45dp so they line up when shown side by side.
     */
    internal val facebookIcon: @Composable () -> Unit = {
        Image(painter = painterResource(id = R.drawable.ic_login_facebook), contentDescription = "contentDescription", modifier = Modifier.size(45.dp))
    }
    internal val googleIcon: @Composable () -> Unit = {
        Image(painter = painterResource(id = R.drawable.ic_login_google), contentDescription = "contentDescription", modifier = Modifier.size(45.dp))
    }
    /**
     * Matches the confirm label in color, size and letter spacing, but is not bold.
     */
    internal val telcelButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.button_login_telcel), color = Color.White, fontSize = 16.sp, letterSpacing = 0.1.sp)
    }
    /**
     * Each call builds a fresh StartSignUpViewModel and StartSignUp, then calls StartSignUpPage
     * with no-op callbacks and fixed boolean flags, so nothing is kept between renders.
     */
    internal val pagePreview: @Composable () -> Unit = {
        val model = StartSignUpViewModel()
        val signUp = StartSignUp("", "", "", "")
        StartSignUpPage(model, signUp, false, {}, {}, {}, {}, {}, {}, true, true, true, false, {}, {})
    }
}
