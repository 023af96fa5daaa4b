/*
 * Builds the Compose signup screen as a single scrolling column: logo, title, four text fields,
 * the terms checkbox, two link texts, the confirm button, optional social and Telcel buttons, and
 * a login link. Each text field copies its starting value from the StartSignUp passed in and then
 * keeps its own Compose state. On every keystroke a field first updates that local state and then
 * pushes the new text to the matching StartSignUpViewModel update method. Clicks and toggles are
 * forwarded to lambdas supplied by the caller. isKids switches the page background, the checkmark
 * colour and the confirm button style.
 */
package br.com.brisatia.ubookapp.ui.start.signup.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.IconButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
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
import androidx.core.text.HtmlCompat
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.extensions.toComposableAnnotatedString
import br.com.brisatia.ubookapp.model.StartSignUp
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.start.signup.viewmodel.StartSignUpViewModel
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.brisatia.helper.EnvironmentHelper

/**
 * Screen entry point that composes every section in a fixed top-to-bottom order. startSignUp and
 * termsAccepted are read only as starting values: each field and the checkbox copy them into
 * remembered state. Passing a changed StartSignUp on a later recomposition therefore does not
 * rewrite text already on screen.
 */
@Composable
fun StartSignUpPage(
    viewModel: StartSignUpViewModel,
    startSignUp: StartSignUp,
    termsAccepted: Boolean,
    onToggleAcceptance: () -> Unit,
    onClickUseTerms: () -> Unit,
    onClickPrivacyPolicy: () -> Unit,
    onConfirmButton: () -> Unit,
    onClickFacebookLogin: () -> Unit,
    onClickGoogleLogin: () -> Unit,
    showFacebookLogin: Boolean,
    showGoogleLogin: Boolean,
    showTelcelButton: Boolean,
    isKids: Boolean,
    onClickTelcelButton: () -> Unit,
    onClickAlreadyCustomerLogin: () -> Unit
) {
    val scrollState = rememberScrollState()
    val focusManager = LocalFocusManager.current
    // Reads the current theme from the application singleton on each recomposition. Only
    // ConfirmButton uses it, and only in the kids branch, where it supplies the label colour.
    val baseTheme = Application.instance.appData.currentTheme

    // Called before the layout is built; what it does with the orientation is decided inside
    // CheckOrientationCompose.
    CheckOrientationCompose()
    // Kept in remember so the column's clickable gets the same interaction source on every
    // recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    // Modifier order matters here. background comes before padding, so the colour also fills the
    // 40dp margin. verticalScroll comes before padding, so the margin scrolls with the content.
    // clickable also comes before padding, so a tap anywhere on the page, margin included, clears
    // focus and hides the keyboard.
    Column(
        modifier = Modifier
            .background(colorResource(id = if (isKids) R.color.kidsBackground else R.color.homeBackground))
            .fillMaxSize()
            .verticalScroll(scrollState)
            .clickable(
                indication = null, // disable the ripple effect
                interactionSource = interactionSource
            ) { focusManager.clearFocus() }
            .padding(40.dp)
    ) {
        AppLogo()
        TextTitleSignup()
        // Each field receives the view model and reports its own edits; the page passes no
        // onChange lambdas for text.
        NicknameTextField(text = startSignUp.nickname, viewModel = viewModel)
        EmailTextField(text = startSignUp.username, viewModel = viewModel)
        PasswordTextField(text = startSignUp.password, viewModel = viewModel)
        ConfirmPasswordTextField(text = startSignUp.passwordConfirm, viewModel = viewModel)
        // Only the box inside toggles acceptance. The terms sentence and the two link texts below
        // have their own click handling or none.
        TermsAcceptance(
            termsAccepted = termsAccepted,
            onToggleAcceptance = onToggleAcceptance,
            isKids = isKids
        )
        UseTerms(onClick = onClickUseTerms)
        PrivacyPolicy(onClick = onClickPrivacyPolicy)
        // baseTheme and isKids are passed by position after the named onClick; isKids chooses
        // between the filled style and the gradient style.
        ConfirmButton(onClick = onConfirmButton, isKids, baseTheme)
        // When both flags are false, this block composes no text and no buttons but still adds its
        // 32dp bottom padding.
        SocialLoginBlock(
            onClickFacebookLogin = onClickFacebookLogin,
            onClickGoogleLogin = onClickGoogleLogin,
            showFacebookLogin = showFacebookLogin,
            showGoogleLogin = showGoogleLogin
        )
        // The button is composed only when showTelcelButton is true; otherwise it takes no space.
        TelcelButton(showTelcelButton, onClick = onClickTelcelButton)
        AlreadyCustomerLogin(onClick = onClickAlreadyCustomerLogin)
    }
}

/**
 * Composes the logo only when EnvironmentHelper.isClaro() returns true; otherwise nothing is drawn
 * and the title sits first in the column. fillMaxWidth followed by wrapContentWidth centres the
 * image, and the 30dp bottom padding separates it from the title.
 */
@Composable
private fun AppLogo() {
    if (EnvironmentHelper.isClaro()) {
        Image(
            painter = painterResource(id = R.drawable.logo_home),
            contentDescription = "contentDescription",
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 30.dp)
        )
    }
}

/**
 * The fontSize and fontWeight passed directly override those in the h5 style, because Text applies
 * its own parameters over the style. The colour stays white whatever isKids is.
 */
@Composable
private fun TextTitleSignup() {
    val titleSignup = stringResource(id = R.string.title_activity_home_signup)
    Text(
        text = titleSignup,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally),
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.h5
    )
}

/**
 * Nickname input whose text is kept with rememberSaveable, so it is stored in saved instance
 * state. The text parameter is read only when that state is first created. Each change sets the
 * local state before calling signUpNicknameUpdate, so the field redraws from its own value
 * whatever the view model does with it. Pressing Done on the keyboard clears focus.
 */
@Composable
private fun NicknameTextField(text: String, viewModel: StartSignUpViewModel) {
    val focusManager = LocalFocusManager.current
    var nicknameText by rememberSaveable { mutableStateOf(text) }

    TextField(
        value = nicknameText,
        onValueChange = {
            nicknameText = it
            viewModel.signUpNicknameUpdate(nicknameText)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 0.dp),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        ),
        placeholder = StartSignupScreenComposablesSingletons.nicknameHint,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        singleLine = true,
        maxLines = 1,
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        )
    )
}

/**
 * Username input whose placeholder comes from usernameHint; each edit is sent to
 * signUpUsernameUpdate. The default empty text is never used by this page, which always passes
 * startSignUp.username.
 */
@Composable
private fun EmailTextField(text: String = "", viewModel: StartSignUpViewModel) {
    val focusManager = LocalFocusManager.current
    // Seeded from text only when this state is first created; later values of text are ignored
    // while the state lives.
    var emailText by remember { mutableStateOf(text) }

    TextField(
        value = emailText,
        onValueChange = {
            emailText = it
            viewModel.signUpUsernameUpdate(emailText)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 0.dp),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        ),
        placeholder = StartSignupScreenComposablesSingletons.usernameHint,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        singleLine = true,
        maxLines = 1,
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        )
    )
}

/**
 * Password input with a show/hide toggle in the trailing slot and a lock icon in the leading slot.
 * Edits follow the same path as the other fields, ending in signUpPasswordUpdate.
 */
@Composable
private fun PasswordTextField(
    text: String = "",
    viewModel: StartSignUpViewModel
) {
    val focusManager = LocalFocusManager.current
    var passwordText by rememberSaveable { mutableStateOf(text) }
    // Starts false and uses plain remember, so the password is masked whenever this state is
    // created again.
    var passwordVisibility by remember { mutableStateOf(false) }
    // Recomputed on every recomposition. While the text is hidden, PasswordVisualTransformation
    // draws each character as a bullet, so "abc" shows as three bullets while passwordText and the
    // view model still hold "abc".
    val visualTransformation =
        if (passwordVisibility) VisualTransformation.None else PasswordVisualTransformation()

    TextField(
        value = passwordText,
        onValueChange = {
            passwordText = it
            viewModel.signUpPasswordUpdate(passwordText)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 0.dp),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        ),
        placeholder = StartSignupScreenComposablesSingletons.passwordHint,
        leadingIcon = { Icon(imageVector = Icons.Filled.Lock, contentDescription = null) },
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        singleLine = true,
        maxLines = 1,
        shape = RoundedCornerShape(8.dp),
        trailingIcon = {
            val image = if (passwordVisibility)
                Icons.Filled.Visibility else
                Icons.Filled.VisibilityOff

            IconButton(onClick = { passwordVisibility = !passwordVisibility }) {
                // The icon tracks the current state: Visibility while the text is shown and
                // VisibilityOff while it is masked. A tap flips passwordVisibility, which
                // recomposes the field with the other transformation.
                Icon(imageVector = image, contentDescription = null)
            }
        },
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        )
    )
}

/**
 * Same layout as PasswordTextField, with edits going to signUpPasswordConfirmUpdate. It has its
 * own visibility flag, so revealing one password field leaves the other masked. Nothing in this
 * file compares the two passwords.
 */
@Composable
private fun ConfirmPasswordTextField(text: String = "", viewModel: StartSignUpViewModel) {
    val focusManager = LocalFocusManager.current
    var passwordConfirmText by rememberSaveable { mutableStateOf(text) }
    var passwordVisibility by remember { mutableStateOf(false) }
    val visualTransformation =
        if (passwordVisibility) VisualTransformation.None else PasswordVisualTransformation()

    TextField(
        value = passwordConfirmText,
        onValueChange = { text ->
            passwordConfirmText = text
            viewModel.signUpPasswordConfirmUpdate(passwordConfirmText)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 0.dp),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        ),
        placeholder = StartSignupScreenComposablesSingletons.passwordConfirmHint,
        leadingIcon = { Icon(imageVector = Icons.Filled.Lock, contentDescription = null) },
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        singleLine = true,
        maxLines = 1,
        shape = RoundedCornerShape(8.dp),
        trailingIcon = {
            val image = if (passwordVisibility)
                Icons.Filled.Visibility else
                Icons.Filled.VisibilityOff

            IconButton(onClick = { passwordVisibility = !passwordVisibility }) {
                Icon(imageVector = image, contentDescription = null)
            }
        },
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        )
    )
}

/**
 * Places the checkbox beside the consent sentence. Top alignment makes a sentence that wraps onto
 * several lines start level with the box, and the 10dp start padding indents the row from the
 * fields.
 */
@Composable
private fun TermsAcceptance(
    termsAccepted: Boolean,
    onToggleAcceptance: () -> Unit,
    isKids: Boolean
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 10.dp, top = 18.dp, end = 0.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Resolves to the private Checkbox below through its named parameters termsAccepted,
        // onToggleAcceptance and isKids, not to the Material Checkbox.
        Checkbox(
            termsAccepted = termsAccepted,
            onToggleAcceptance = onToggleAcceptance,
            isKids = isKids
        )
        val termsText = stringResource(id = R.string.accept_terms_and_privacy_policy)
        Text(
            text = termsText,
            modifier = Modifier.padding(4.dp, 0.dp, 0.dp, 0.dp),
            color = Color.White,
            fontSize = 12.sp,
            letterSpacing = 0.1.sp
        )
    }
}

/**
 * Wraps the Material Checkbox and keeps its own checked state, seeded once from termsAccepted and
 * then flipped locally. onToggleAcceptance carries no value, so the caller learns only that a
 * toggle happened. For example, starting unchecked, two taps call onToggleAcceptance twice and
 * leave the box unchecked.
 */
@Composable
private fun Checkbox(termsAccepted: Boolean, onToggleAcceptance: () -> Unit, isKids: Boolean) {
    var checked by remember {
        mutableStateOf(termsAccepted)
    }
    // Only the checkmark colour differs. It is black normally, and under isKids it is the kids
    // background colour, set against the white box.
    val checkboxColors = if (!isKids) {
        CheckboxDefaults.colors(
            checkedColor = Color.White,
            uncheckedColor = Color.White,
            checkmarkColor = Color.Black
        )
    } else {
        CheckboxDefaults.colors(
            checkedColor = Color.White,
            uncheckedColor = Color.White,
            checkmarkColor = colorResource(id = R.color.kidsBackground)
        )
    }

    // Inside this wrapper, the call with checked and onCheckedChange matches the Material
    // Checkbox. onToggleAcceptance runs before checked is updated, so during that callback the
    // local state still holds the old value.
    Checkbox(
        checked = checked,
        onCheckedChange = {
            onToggleAcceptance()
            checked = it
        },
        colors = checkboxColors
    )
}

/**
 * Link text for the terms. Modifiers apply from outside in, so clickable sits inside
 * wrapContentWidth and inside the padding. The tappable area is just the centred text, not the
 * full row and not the 8dp below it.
 */
@Composable
private fun UseTerms(onClick: () -> Unit) {
    val useTerms = stringResource(id = R.string.terms)
    Text(
        text = useTerms,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally)
            .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 8.dp)
            .clickable { onClick() },
        color = colorResource(id = R.color.white),
        fontSize = 12.sp,
        fontStyle = FontStyle.Normal,
        fontWeight = FontWeight(700),
        textAlign = TextAlign.Center,
        letterSpacing = 0.1.sp
    )
}

/**
 * Same layout and tap area as UseTerms, but with a 16dp gap below to set it apart from the confirm
 * button.
 */
@Composable
private fun PrivacyPolicy(onClick: () -> Unit) {
    val privacyPolicy = stringResource(id = R.string.privacy_policy)
    Text(
        text = privacyPolicy,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally)
            .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 16.dp)
            .clickable { onClick() },
        color = colorResource(id = R.color.white),
        fontSize = 12.sp,
        fontStyle = FontStyle.Normal,
        fontWeight = FontWeight(700),
        textAlign = TextAlign.Center,
        letterSpacing = 0.1.sp
    )
}

/**
 * Draws one of two button styles, and both call the same onClick. RoundedCornerShape(50) means 50
 * percent of the shorter side, so a 48dp-tall button gets 24dp corners and a pill outline.
 */
@Composable
private fun ConfirmButton(onClick: () -> Unit, isKids: Boolean, theme: BaseTheme) {
    // wrapContentWidth lets the child be narrower, but the fillMaxWidth after it asks for the full
    // width again, so the filled button spans the column.
    if (!isKids) {
        Button(
            onClick = onClick,
            modifier = Modifier
                .wrapContentWidth(Alignment.CenterHorizontally)
                .fillMaxWidth()
                .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 32.dp),
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = colorResource(id = R.color.buttonPressedBackgroundColor)
            ),
            contentPadding = PaddingValues(12.dp, 12.dp, 12.dp, 12.dp)
        ) {
            // The label content is invoked with the RowScope receiver that Button gives its
            // content lambda.
            StartSignupScreenComposablesSingletons.confirmButtonLabel(this)
        }
    } else {
        // Runs from the lighter colour at the top to the deeper one at the bottom; the Box below
        // paints it behind the label.
        val gradient = Brush.verticalGradient(
            listOf(
                Color(0xFFFFD76C),
                Color(0xFFFBBD07)
            )
        )
        // Zero contentPadding lets the gradient Box reach the 2dp border on every side, and the
        // transparent background keeps the button surface from covering the gradient. The
        // elevation values set the shadow for the resting, pressed and disabled states.
        OutlinedButton(
            onClick = onClick,
            modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 32.dp),
            elevation = ButtonDefaults.elevation(
                defaultElevation = 4.dp,
                pressedElevation = 6.dp,
                disabledElevation = 0.dp
            ),
            shape = RoundedCornerShape(50),
            border = BorderStroke(2.dp, Color(0xFFDB9600)),
            colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent),
            contentPadding = PaddingValues(
                start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = 0.dp
            ),
            content = {
                Box(
                    modifier = Modifier
                        .background(gradient)
                        .fillMaxWidth()
                        .padding(16.dp, 10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The text colour comes from the theme as a colour resource id. The shadow is
                    // offset 0.5px right and down with an 8px blur in the border colour, which
                    // gives a soft glow rather than a hard drop shadow.
                    val confirmLabel = stringResource(id = R.string.button_confirm)
                    Text(
                        text = confirmLabel,
                        color = colorResource(theme.accountSignUpConfirmButtonTextColor),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W700,
                        letterSpacing = 0.05.sp,
                        style = MaterialTheme.typography.h4.copy(
                            shadow = Shadow(
                                color = Color(0xFFDB9600),
                                offset = Offset(0.5f, 0.5f),
                                blurRadius = 8f
                            )
                        )
                    )
                }
            }
        )
    }
}

/**
 * Social signup options centred under a short heading. Each icon button is composed only when its
 * flag is true, and the 18dp gap appears only between buttons that are present. With only Google
 * enabled, the heading and a single button show, with no gap.
 */
@Composable
private fun SocialLoginBlock(
    onClickFacebookLogin: () -> Unit,
    onClickGoogleLogin: () -> Unit,
    showFacebookLogin: Boolean,
    showGoogleLogin: Boolean
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(0.dp, 0.dp, 0.dp, 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The heading is shown only if at least one social button will follow it.
        val isSocialLoginBlockVisible = showFacebookLogin || showGoogleLogin
        if (isSocialLoginBlockVisible) {
            Text(
                text = "ou cadastre com",
                modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 14.dp),
                color = Color.White,
                letterSpacing = 0.1.sp
            )
        }

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.Top
        ) {
            if (showFacebookLogin)
                IconButton(onClick = onClickFacebookLogin) { FacebookIcon() }
            if (showGoogleLogin)
                IconButton(onClick = onClickGoogleLogin) { GoogleIcon() }
        }
    }
}

/**
 * Full-width outlined button with a white 2dp border and a transparent fill, composed only when
 * showTelcelButton is true. Its label comes from telcelButtonLabel.
 */
@Composable
private fun TelcelButton(showTelcelButton: Boolean, onClick: () -> Unit) {
    if (showTelcelButton) {
        OutlinedButton(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 24.dp),
            shape = RoundedCornerShape(50),
            border = BorderStroke(2.dp, Color.White),
            colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.transparent)),
            contentPadding = PaddingValues(12.dp, 12.dp, 12.dp, 12.dp),
            content = StartSignupScreenComposablesSingletons.telcelButtonLabel
        )
    }
}

/**
 * Login link whose text resource may carry HTML markup. FROM_HTML_MODE_COMPACT parses it into
 * styled spans, and toComposableAnnotatedString turns the result into the value passed to Text.
 * The white colour applies wherever no span sets its own, and the tap area is the text inside its
 * padding.
 */
@Composable
private fun AlreadyCustomerLogin(onClick: () -> Unit) {
    val firstMessage = stringResource(R.string.button_already_customer)
    val result = HtmlCompat.fromHtml(firstMessage, HtmlCompat.FROM_HTML_MODE_COMPACT)
        .toComposableAnnotatedString()
    Text(
        text = result,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally)
            .padding(16.dp, 4.dp, 16.dp, 4.dp)
            .clickable { onClick() },
        color = colorResource(id = R.color.white),
        fontSize = 16.sp,
        fontWeight = FontWeight(400),
        textAlign = TextAlign.Center,
    )
}

@Preview
@Composable
private fun Preview() {
    AppCompatTheme {

    }
}

/**
 * Draws the content held by facebookIcon; SocialLoginBlock places it inside an IconButton.
 */
@Composable
fun FacebookIcon() = StartSignupScreenComposablesSingletons.facebookIcon()

/**
 * Draws the content held by googleIcon; SocialLoginBlock places it inside an IconButton.
 */
@Composable
fun GoogleIcon() = StartSignupScreenComposablesSingletons.googleIcon()
