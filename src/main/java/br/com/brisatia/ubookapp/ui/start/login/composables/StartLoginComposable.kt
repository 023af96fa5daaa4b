/*
 * Builds the login screen in Jetpack Compose as one scrollable column: logo, title, email and
 * password fields, a forgot-password link, a confirm button, optional social, account-activation
 * and sign-up sections. The public entry composable receives a view model, display flags and
 * callbacks. It hands each to a private composable that draws one section and only invokes the
 * callback it was given. The two text fields keep their own saveable state, seeded once from the
 * view model's startLogin value, and push every edit back through loginUsernameUpdate and
 * loginPasswordUpdate. Which sections appear depends on the Boolean parameters and on
 * EnvironmentHelper checks made during composition, and each section spaces itself from the next
 * with its own bottom padding.
 */
package br.com.brisatia.ubookapp.ui.start.login.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.start.login.viewmodels.StartLoginViewModel

import com.google.accompanist.appcompattheme.AppCompatTheme
import com.brisatia.helper.EnvironmentHelper

/**
 * Entry point of the screen. The caller decides which optional sections show through
 * showFacebookLogin, showGoogleLogin, showSignUp, isTelcel and isKids, and supplies every click
 * handler. Nothing here validates input or navigates: the confirm callback must read the
 * credentials from the same view model that the fields update.
 */
@Composable
fun StartLoginPage(
    viewModel: StartLoginViewModel,
    onConfirmButton: () -> Unit,
    onClickForgotPassword: () -> Unit,
    onClickFacebookLogin: () -> Unit,
    onClickGoogleLogin: () -> Unit,
    showFacebookLogin: Boolean,
    showGoogleLogin: Boolean,
    showSignUp: Boolean,
    isTelcel: Boolean,
    isKids: Boolean,
    onClickActivateAccountButton: () -> Unit,
    onClickSecondaryActivateAccountButton: () -> Unit,
    onClickSignUp: () -> Unit,
) {
    // The scroll position is remembered across recompositions, so typing in a field does not jump
    // the column back to the top.
    val scrollState = rememberScrollState()
    // Used by the column's background tap handler to drop focus from whichever text field holds
    // it, which also dismisses the soft keyboard.
    val focusManager = LocalFocusManager.current
    // Read once per composition of this page and passed only to ConfirmButton, which takes its
    // text colour from it.
    val theme = Application.instance.appData.currentTheme

    // Called before the layout so it runs on every composition of the page.
    CheckOrientationCompose()

    // Modifier order matters here. verticalScroll comes before padding, so the 40dp inset scrolls
    // with the content. clickable comes before padding, so taps anywhere on the background,
    // including the inset, clear focus. indication = null suppresses the ripple on those
    // background taps.
    Column(
        modifier = Modifier
            .background(
                colorResource(
                    if (isKids) R.color.kidsBackground else R.color.homeBackground
                )
            )
            .fillMaxSize()
            .verticalScroll(scrollState)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { focusManager.clearFocus() }
            )
            .padding(40.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The sections below are emitted in this fixed order; the vertical gaps between them come
        // from each section's own padding, not from the column's arrangement.
        AppLogo()

        TextTitleLogin()

        // Each field reads its starting value from the view model only once; after that, edits
        // flow one way, from the field into the view model.
        EmailTextField(viewModel)

        PasswordTextField(viewModel)

        // Only the click handler is passed in; the link's text and styling are fixed inside
        // ForgotPassword.
        ForgotPassword(onClickForgotPassword)

        // isKids swaps the whole button style, and theme supplies the text colour for the non-kids
        // variant only.
        ConfirmButton(
            onConfirmButton = onConfirmButton,
            isKids = isKids,
            theme = theme
        )

        // When both show flags are false, this section draws neither caption nor icons, but its
        // 32dp bottom padding still remains.
        SocialLoginBlock(
            onClickFacebookLogin = onClickFacebookLogin,
            onClickGoogleLogin = onClickGoogleLogin,
            showFacebookLogin = showFacebookLogin,
            showGoogleLogin = showGoogleLogin
        )

        // Both activation callbacks are passed in, but the second one is only reachable in the
        // two-button variant drawn inside ActivateAccountButton.
        ActivateAccountButton(
            isTelcel = isTelcel,
            onClickActivateAccountButton = onClickActivateAccountButton,
            onClickSecondaryActivateAccountButton = onClickSecondaryActivateAccountButton
        )

        // The caption and the sign-up link below are gated by the same flag, so they always appear
        // or disappear together.
        DontHaveAccount(showSignUp)

        SignUp(
            onClickSignUp = onClickSignUp,
            showSignUp = showSignUp
        )
    }
}

/**
 * The logo is the only environment-specific element at the top. When EnvironmentHelper.isClaro()
 * is false, nothing is emitted and the title becomes the first element.
 */
@Composable
private fun AppLogo() {
    if (EnvironmentHelper.isClaro()) {
        // fillMaxWidth followed by wrapContentWidth centres the image at its natural width. The
        // 30dp side padding and 30dp bottom padding are applied inside that centred box.
        Image(
            painter = painterResource(id = R.drawable.logo_home),
            contentDescription = "contentDescription",
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(
                    start = 30.dp,
                    top = 0.dp,
                    end = 30.dp,
                    bottom = 30.dp
                )
        )
    }
}

/**
 * Screen heading. The explicit 18sp and bold weight override the size and weight taken from the h5
 * typography style.
 */
@Composable
private fun TextTitleLogin() {
    // fillMaxWidth then wrapContentWidth(CenterHorizontally) is the centring idiom used throughout
    // this file. It stretches the slot and places the text at its own width in the middle.
    Text(
        text = stringResource(id = R.string.title_activity_home_login),
        modifier = Modifier.fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally),
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.h5,
    )
}

/**
 * Username/email input. It holds local text state and mirrors every change into the view model.
 */
@Composable
private fun EmailTextField(viewModel: StartLoginViewModel) {
    // Safe call with an elvis fallback. If startLogin has no value yet, the field starts empty
    // instead of failing.
    val usernameValue = viewModel.startLogin.value?.username ?: ""
    // rememberSaveable keeps the typed text across configuration changes. Because usernameValue is
    // only the initial value, later changes to the view model's username do not overwrite what is
    // shown.
    val emailState = rememberSaveable { mutableStateOf(usernameValue) }
    val focusManager = LocalFocusManager.current

    // onValueChange updates the local state first, so the field redraws with the new text, and
    // then forwards the same string to loginUsernameUpdate. Example: typing "a@b" calls
    // loginUsernameUpdate three times, with "a", "a@" and "a@b".
    TextField(
        value = emailState.value,
        onValueChange = {
            emailState.value = it
            viewModel.loginUsernameUpdate(it)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(
                start = 0.dp,
                top = 32.dp,
                end = 0.dp,
                bottom = 0.dp
            ),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        ),
        placeholder = {
            Text(
                stringResource(if (EnvironmentUtil.loginHasOnlyEmailHint()) R.string.hint_login_username_only_email else R.string.hint_login_username_camel_case),
                Modifier.fillMaxWidth(), colorResource(R.color.homeEditTextHintColor), 16.sp, textAlign = TextAlign.Center
            )
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        keyboardActions = KeyboardActions(onDone = {
            focusManager.clearFocus()
        }),
        maxLines = 1,
        singleLine = true,
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )

    )
}

/**
 * Password input. It has the same state flow as the email field, plus a toggle that shows or masks
 * the characters.
 */
@Composable
private fun PasswordTextField(viewModel: StartLoginViewModel) {
    val passwordValue = viewModel.startLogin.value?.password ?: ""
    // Like the email field, the text survives configuration changes through rememberSaveable and
    // is seeded only once from the view model's password.
    val passwordState = rememberSaveable { mutableStateOf(passwordValue) }
    // Plain remember, not rememberSaveable, so the visibility toggle returns to false (masked)
    // whenever this state is recreated, while the typed text is restored.
    val passwordVisibility = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current

    // visualTransformation only changes what is drawn. passwordState and the value sent to
    // loginPasswordUpdate stay the unmasked string in both modes.
    TextField(
        value = passwordState.value,
        onValueChange = {
            passwordState.value = it
            viewModel.loginPasswordUpdate(it)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(
                start = 0.dp,
                top = 12.dp,
                end = 0.dp,
                bottom = 16.dp
            ),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        ),
        placeholder = {
            Text(stringResource(R.string.hint_login_password_camel_case), Modifier.fillMaxWidth(), colorResource(R.color.homeEditTextHintColor), 16.sp, textAlign = TextAlign.Center)
        },
        leadingIcon = {
            Icon(
                imageVector = Icons.Filled.Lock,
                contentDescription = "Login Password Icon",
            )
        },
        trailingIcon = {
            val image = if (passwordVisibility.value)
                Icons.Filled.Visibility
            else Icons.Filled.VisibilityOff

            IconButton(onClick = { passwordVisibility.value = !passwordVisibility.value }) {
                // The icon reflects the current state: Visibility while the text is shown,
                // VisibilityOff while it is masked. Tapping flips passwordVisibility, which
                // recomposes both this icon and the transformation.
                Icon(imageVector = image, contentDescription = null)
            }
        },
        visualTransformation =
        if (passwordVisibility.value)
            VisualTransformation.None
        else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        keyboardActions = KeyboardActions(onDone = {
            focusManager.clearFocus()
        }),
        maxLines = 1,
        singleLine = true,
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )
    )
}

/**
 * Left-aligned white link text. Its 24dp bottom padding sets the gap above the confirm button.
 */
@Composable
private fun ForgotPassword(onClickForgotPassword: () -> Unit) {
    Text(
        stringResource(R.string.button_forgot_password),
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.Start)
            .padding(
                start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = 24.dp
            )
            .clickable {
                // The clickable modifier sits after padding, so the 24dp bottom padding is outside
                // the tappable area.
                onClickForgotPassword()
            },
        color = colorResource(R.color.white),
        fontSize = 16.sp,
        fontWeight = FontWeight.W700,
        letterSpacing = 0.1.sp,
        fontStyle = FontStyle.Normal,
        textAlign = TextAlign.Center
    )
}

/**
 * Two mutually exclusive button styles chosen by isKids. Both call onConfirmButton and both show
 * the same login label.
 */
@Composable
private fun ConfirmButton(
    onConfirmButton: () -> Unit,
    isKids: Boolean,
    theme: BaseTheme
) {
    // Only the non-kids branch uses this to clear focus after the callback.
    val focusManager = LocalFocusManager.current

    if (!isKids)
        // RoundedCornerShape(50) is a percentage, so the corners are half the button height and
        // the ends are fully round. Text colour comes from the theme resource
        // accountLoginConfirmButtonTextColor.
        Button(
            onClick = {
                onConfirmButton()
                focusManager.clearFocus()
            },
            modifier = Modifier
                .wrapContentWidth(Alignment.CenterHorizontally)
                .fillMaxWidth()
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 32.dp
                ),
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = colorResource(R.color.buttonPressedBackgroundColor)
            ),
            contentPadding = PaddingValues(12.dp, 12.dp, 12.dp, 12.dp)
        ) {
            // The label is the only content, centred by Button's default content alignment inside
            // 12dp padding on every side.
            Text(
                text = stringResource(id = R.string.button_login),
                color = colorResource(theme.accountLoginConfirmButtonTextColor),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.1.sp
            )
        }
    else {
        // A vertical gradient blends top to bottom between the two listed colours. It is drawn by
        // the inner Box because a Button background only accepts a solid colour.
        val gradient = Brush.verticalGradient(
            colors = listOf(
                Color(0xFFFFD76C),
                Color(0xFFFBBD07)
            )
        )

        // Transparent button colours and zero content padding let the gradient Box fill the whole
        // pill inside the 2dp border. Unlike the other branch, there is no fillMaxWidth, so the
        // button is only as wide as its content.
        OutlinedButton(
            onClick = { onConfirmButton() },
            modifier = Modifier.padding(
                start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = 32.dp
            ),
            elevation = ButtonDefaults.elevation(
                defaultElevation = 4.dp,
                pressedElevation = 6.dp,
                disabledElevation = 0.dp,
            ),
            shape = RoundedCornerShape(50),
            border = BorderStroke(
                2.dp,
                Color(0xFFDB9600)
            ),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.Transparent
            ),
            contentPadding = PaddingValues(
                horizontal = 0.dp,
                vertical = 0.dp
            )
        ) {
            // The Box supplies the inner spacing (16dp horizontal, 10dp vertical) that
            // contentPadding no longer provides, and centres the label over the gradient.
            Box(
                modifier = Modifier
                    .background(gradient)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                // The text shadow reuses the border colour. The 0.5px offset with an 8px blur
                // makes it read as a soft glow rather than a hard drop shadow.
                Text(
                    text = stringResource(id = R.string.button_login),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W700,
                    letterSpacing = 0.05.sp,
                    style = MaterialTheme.typography.h4.copy(
                        shadow = Shadow(
                            color = Color(0xFFDB9600),
                            blurRadius = 8f,
                            offset = Offset(0.5f, 0.5f)
                        )
                    )
                )
            }
        }
    }
}

/**
 * Optional third-party login icons, centred in a full-width column with a 32dp gap below.
 */
@Composable
private fun SocialLoginBlock(
    onClickFacebookLogin: () -> Unit,
    onClickGoogleLogin: () -> Unit,
    showFacebookLogin: Boolean,
    showGoogleLogin: Boolean
) {
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(
                start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = 32.dp
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The caption appears when at least one provider is enabled, so it never sits above an
        // empty row.
        if (showFacebookLogin || showGoogleLogin) {
            Text(
                text = stringResource(id = R.string.or_login_with),
                modifier = Modifier.padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 14.dp
                ),
                color = Color.White,
                letterSpacing = 0.1.sp,
            )
        }

        // spacedBy inserts 18dp only between children, so a single visible icon gets no extra gap.
        Row(
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each provider is gated independently. With only showGoogleLogin true, the row holds
            // just the Google icon.
            if (showFacebookLogin) {
                IconButton(
                    onClick = { onClickFacebookLogin() }
                ) {
                    // The image is 45dp and sits inside an IconButton, which handles the click and
                    // its ripple.
                    Image(
                        painter = painterResource(id = R.drawable.ic_loginpage_facebook),
                        contentDescription = "ic_loginpage_facebook",
                        modifier = Modifier.size(45.dp),
                        alignment = Alignment.Center
                    )
                }
            }

            if (showGoogleLogin) {
                IconButton(
                    onClick = { onClickGoogleLogin() }
                ) {
                    // Same layout as the Facebook icon above, so the two icons line up when both
                    // are shown.
                    Image(
                        painter = painterResource(id = R.drawable.ic_loginpage_google),
                        contentDescription = "ic_loginpage_google",
                        modifier = Modifier.size(45.dp),
                        alignment = Alignment.Center
                    )
                }
            }
        }
    }
}

/**
 * Chooses between a single activation button, a two-button partner block, or nothing, based on
 * isTelcel and EnvironmentHelper checks.
 */
@Composable
private fun ActivateAccountButton(
    isTelcel: Boolean,
    onClickActivateAccountButton: () -> Unit,
    onClickSecondaryActivateAccountButton: () -> Unit
) {
    // When neither Telcel nor Claro applies, BrisatiaJornais gets the two-partner block below; every
    // other environment gets nothing here.
    if (isTelcel || EnvironmentHelper.isClaro()) {
        // A white-bordered, transparent, full-width pill. It is used for the single-button case
        // and repeated for each partner button below.
        OutlinedButton(
            onClick = { onClickActivateAccountButton() },
            modifier = Modifier.fillMaxWidth().padding(
                start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = 24.dp
            ),
            shape = RoundedCornerShape(50),
            border = BorderStroke(
                2.dp,
                Color.White
            ),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = colorResource(R.color.transparent)
            ),
            contentPadding = PaddingValues(12.dp, 12.dp, 12.dp, 12.dp)
        ) {

            // isTelcel is tested first, so it decides the label when it and isClaro() are both
            // true. Otherwise the enclosing if guarantees isClaro() holds, and the
            // activate-account label is used.
            val buttonText = when {
                isTelcel -> stringResource(R.string.button_login_telcel)
                EnvironmentHelper.isClaro() || EnvironmentHelper.isBrisatiaJornais() -> stringResource(R.string.button_login_activate_account)
                else -> ""
            }

            Text(
                text = buttonText,
                color = Color.White,
                fontSize = 16.sp,
                letterSpacing = 0.1.sp
            )
        }
    } else {
        if (EnvironmentHelper.isBrisatiaJornais()) {
            // The 32dp top padding separates this block from the social section, because the
            // single-button branch above has no top padding of its own.
            Column(
                modifier = Modifier.fillMaxWidth()
                    .padding(
                        start = 0.dp,
                        top = 32.dp,
                        end = 0.dp,
                        bottom = 32.dp
                    ),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.label_login_activate_account_with_partner),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.1.sp,
                )

                // requiredHeight fixes the 24dp gap between the heading and the first partner
                // button, even if the incoming constraints are tighter.
                Spacer(modifier = Modifier.requiredHeight(24.dp))

                // The first partner button shares onClickActivateAccountButton with the
                // single-button variant.
                OutlinedButton(
                    onClick = { onClickActivateAccountButton() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 0.dp,
                            top = 0.dp,
                            end = 0.dp,
                            bottom = 24.dp
                        ),
                    shape = RoundedCornerShape(50),
                    border = BorderStroke(
                        2.dp,
                        Color.White
                    ),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = colorResource(R.color.transparent)
                    ),
                    contentPadding = PaddingValues(12.dp, 12.dp, 12.dp, 12.dp)
                ) {
                    // Each partner button gets its own string resource, but all use identical
                    // styling.
                    Text(
                        text = stringResource(R.string.button_login_partner_1),
                        color = Color.White,
                        fontSize = 16.sp,
                        letterSpacing = 0.1.sp
                    )
                }

                // This is the only place onClickSecondaryActivateAccountButton is ever invoked.
                OutlinedButton(
                    onClick = { onClickSecondaryActivateAccountButton() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 0.dp,
                            top = 0.dp,
                            end = 0.dp,
                            bottom = 24.dp
                        ),
                    shape = RoundedCornerShape(50),
                    border = BorderStroke(
                        2.dp,
                        Color.White
                    ),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = colorResource(R.color.transparent)
                    ),
                    contentPadding = PaddingValues(12.dp, 12.dp, 12.dp, 12.dp)
                ) {
                    Text(
                        text = stringResource(R.string.button_login_partner_2),
                        color = Color.White,
                        fontSize = 16.sp,
                        letterSpacing = 0.1.sp
                    )
                }
            }
        }
    }
}

/**
 * Static caption above the sign-up link. It is not clickable.
 */
@Composable
private fun DontHaveAccount(showSignUp: Boolean) {
    // The same showSignUp flag also gates SignUp, keeping the caption and the link paired.
    if (showSignUp)
        Text(
            text = stringResource(R.string.home_login_title_dont_have_account),
            modifier = Modifier.fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 8.dp
                ),
            color = colorResource(R.color.white),
            fontSize = 14.sp,
            letterSpacing = 0.1.sp,
            textAlign = TextAlign.Center
        )
}

/**
 * Clickable sign-up text under the caption. It is bold to set it apart from the caption's normal
 * weight.
 */
@Composable
private fun SignUp(
    onClickSignUp: () -> Unit,
    showSignUp: Boolean
) {
    if (showSignUp)
        Text(
            text = stringResource(R.string.title_activity_home_signup),
            modifier = Modifier.fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 8.dp
                )
                .clickable {
                    // As with ForgotPassword, clickable follows padding, so the 8dp bottom padding
                    // does not respond to taps.
                    onClickSignUp()
                },
            color = colorResource(R.color.white),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.1.sp,
            textAlign = TextAlign.Center
        )
}

@Preview
@Composable
private fun Preview() {
    // The theme lambda is empty, so this preview draws no content.
    AppCompatTheme {
    }
}
