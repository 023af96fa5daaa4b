/*
 * Draws a two-step phone login screen: step one takes an area code and a phone number, and step
 * two takes an activation code, shows two timer texts and offers continue and cancel buttons.
 * StartLoginMobilePage reads the area code, phone and activation code from
 * StartLoginMobileViewModel's flows and composes both step containers with opposite flags, so only
 * one of them shows content. Each container keeps its own saveable copy of the text, seeded from
 * the view model on first composition, and reports every accepted edit back through the view
 * model's update methods. The login, validate and cancel buttons call the caller's lambdas with no
 * arguments, so the caller must read the entered values from the view model.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.start.loginmobile.viewmodels.StartLoginMobileViewModel
import com.google.accompanist.appcompattheme.AppCompatTheme

/**
 * Login Mobile Compose Page
 */
@Composable
fun StartLoginMobilePage(
    viewModel: StartLoginMobileViewModel,
    isStep1: Boolean,
    onLoginClick: () -> Unit = {},
    onLoginSMSValidate: () -> Unit = { },
    onCancelClick: () -> Unit = { },
    fullTimeUntilSmsReach: String,
    timeUntilSmsReach: String,
    showTime: Boolean,
) {
    // The Surface paints the whole page with the app's homeBackground colour. Focus handling and
    // layout happen inside it.
    Surface(color = colorResource(id = R.color.homeBackground)) {
        val focus = LocalFocusManager.current
        CheckOrientationCompose()
        // The interaction source is remembered so the same instance is kept across recompositions.
        // With indication set to null, a tap on empty space clears focus, which hides the
        // keyboard, and shows no ripple.
        val interactionSource = remember { MutableInteractionSource() }
        Column(
            modifier = Modifier
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {
                        focus.clearFocus()
                    }
                )
                .padding(horizontal = 40.dp, vertical = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The children below are stacked in this Column: the title, then the step 1 content or
            // the step 2 content, depending on isStep1.
            TextTitleLogin()
            // collectAsState recomposes the page on each new value, but the containers only use
            // these values to seed their local state the first time they compose.
            val ddd = viewModel.loginPhoneDDD.collectAsState()
            val cellPhone = viewModel.loginPhoneNumber.collectAsState()
            // Edits flow back through the view model's update methods, so the view model holds the
            // latest area code and phone when onLoginClick fires.
            ContainerForStep1(isStep1, ddd.value.toString(), cellPhone.value.toString(), viewModel::dddUpdate,
                viewModel::cellPhoneUpdate, onLoginClick
            )
            val activationCode = viewModel.activationCode.collectAsState()
            // Passing !isStep1 means the two containers always get opposite flags, so exactly one
            // of them draws content at a time.
            ContainerForStep2(
                !isStep1,
                activationCode.value.toString(),
                viewModel::activationCodeUpdate,
                fullTimeUntilSmsReach,
                timeUntilSmsReach,
                onLoginSMSValidate,
                onCancelClick,
                showTime
            )
        }

    }
}

/**
 * Title (Login)
 */
@Composable
private fun TextTitleLogin() {
    // fillMaxWidth followed by wrapContentWidth centres the title inside the Start-aligned parent
    // Column. The explicit colour, size and weight take precedence over the matching h5 style
    // values.
    Text(
        text = stringResource(id = R.string.title_activity_home_login),
        color = Color.White,
        fontSize = 26.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally)
            .padding(
                start = 0.dp,
                top = 20.dp,
                end = 0.dp,
                bottom = 38.dp
            ),
        style = MaterialTheme.typography.h5
    )
}

/**
 * Container for step 1
 */
@Composable
private fun ContainerForStep1(
    isStep1: Boolean,
    ddd: String,
    phone: String,
    onDdd: (String) -> Unit,
    onPhone: (String) -> Unit,
    onLoginClick: () -> Unit
) {
    val focusManager = LocalFocusManager.current
    val focusRequester = FocusRequester()
    // rememberSaveable reads ddd only on first composition, so later changes to the parameter do
    // not overwrite what the user typed. The value also survives activity recreation.
    val dddStep1 = rememberSaveable { mutableStateOf(ddd) }
    val phoneStep1 = rememberSaveable { mutableStateOf(phone) }

    // The state above is declared before this check, so typed values are kept while step 1 is
    // hidden and shown again when it returns.
    if (isStep1)
        Column(
            modifier = Modifier.padding(
                start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = 40.dp
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = R.string.enterCellphone),
                color = Color.White,
                fontSize = 15.sp,
            )
            Row(
                modifier = Modifier.padding(
                    start = 0.dp,
                    top = 10.dp,
                    end = 0.dp,
                    bottom = 50.dp
                ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Area code: at most 2 digits, focus moves on once it is complete
                TextField(
                    value = dddStep1.value,
                    onValueChange = { updated ->
                        if (updated.length <=2) {
                            // Only the length is checked. If "11" is pasted as "119", the whole
                            // edit is dropped and the field keeps its old value instead of being
                            // cut to two characters.
                            dddStep1.value = updated
                            // The view model is updated in the same callback as the local state,
                            // so both hold the same accepted text.
                            onDdd(updated)
                            // Focus moves on only when this edit makes the text exactly 2
                            // characters long. For example, typing "1" and then "1" jumps to the
                            // phone field, while deleting back from 2 to 1 character does not.
                            if (updated.length == 2) {
                                focusManager.moveFocus(FocusDirection.Next)
                            }
                        }
                    },
                    modifier = Modifier
                        .wrapContentHeight()
                        .fillMaxWidth(0.25f)
                        .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
                    shape = RoundedCornerShape(8.dp),
                    singleLine = true,
                    maxLines = 1,
                    placeholder = { Text(text = stringResource(R.string.DDD_location_code_hint)) },
                    colors = TextFieldDefaults.textFieldColors(
                        backgroundColor = Color.White,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    ),
                    textStyle = TextStyle(
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.Normal,
                        fontSize = 16.sp,
                        color = Color(0xFF555555)
                    ),
                    keyboardActions = KeyboardActions(onNext = {
                        focusManager.moveFocus(
                            FocusDirection.Next
                        )
                    }, onGo = { focusManager.clearFocus() }),
                    keyboardOptions = KeyboardOptions.Default.copy(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next
                    ),
                )
                // Phone number: at most 9 digits
                TextField(
                    value = phoneStep1.value,
                    onValueChange = { updated ->
                        if (updated.length <= 9) {
                            // Edits longer than 9 characters are dropped whole, so a 10th typed
                            // digit is ignored and the field keeps its 9 characters.
                            phoneStep1.value = updated
                            onPhone(updated)
                        }
                    },
                    modifier = Modifier
                        .wrapContentHeight()
                        .focusRequester(focusRequester)
                        .padding(
                            start = 10.dp,
                            top = 0.dp,
                            end = 0.dp,
                            bottom = 0.dp
                        ),
                    shape = RoundedCornerShape(8.dp),
                    singleLine = true,
                    maxLines = 1,
                    colors = TextFieldDefaults.textFieldColors(
                        backgroundColor = Color.White,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    ),
                    placeholder = { Text(text = stringResource(R.string.cellPhoneNumber_hint)) },
                    keyboardActions = KeyboardActions(
                        onDone = { focusManager.clearFocus() },
                    ),
                    keyboardOptions = KeyboardOptions.Default.copy(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done
                    ),
                    textStyle = TextStyle(
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.Normal,
                        fontSize = 16.sp,
                        color = Color(0xFF555555)
                    )
                )
            }
            // The button passes no values; the area code and phone reach the view model only
            // through onDdd and onPhone, as accepted edits.
            OutlinedButton(
                onClick = { onLoginClick() },
                modifier = Modifier
                    .fillMaxWidth(),
                shape = RoundedCornerShape(50),
                border = BorderStroke(1.dp, Color.White),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = colorResource(id = R.color.transparent)
                ),
                contentPadding = PaddingValues(
                    start = 12.dp,
                    top = 12.dp,
                    end = 12.dp,
                    bottom = 12.dp
                )
            ) {
                // The button label comes from the signing_in string resource.
                Text(text = stringResource(id = R.string.signing_in))
            }
        }
}

/**
 * Draws step 2: the activation code field, the two timer texts, the continue button and the cancel
 * button. Apart from the label, its children are not wrapped in a container here, so they are laid
 * out directly in the caller's Column. The code field has no length limit, unlike the step 1
 * fields.
 */
@Composable
private fun ContainerForStep2(
    isStep2: Boolean,
    activationCode: String,
    onCodeChanged: (String) -> Unit,
    fullTimeUntilSmsReach: String,
    timeUntilSmsReach: String,
    onLoginSMSValidate: () -> Unit,
    onCancelClick: () -> Unit,
    showTime: Boolean
) {
    val focusManager = LocalFocusManager.current
    // As in step 1, the activation code is seeded from the parameter once and then owned locally.
    // It is declared before the isStep2 check, so it persists while step 2 is hidden.
    val activationCodeStep2 = rememberSaveable { mutableStateOf(activationCode) }
    if (isStep2) {
        // This Column wraps only the centred instruction text. The field and buttons after it
        // belong to the outer Column.
        Column {
            Text(
                text = stringResource(id = R.string.type_code),
                color = Color.White,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        }
        // Every edit is accepted and sent to onCodeChanged, which keeps the view model's
        // activation code current for onLoginSMSValidate.
        TextField(
            value = activationCodeStep2.value,
            onValueChange = { updated ->
                activationCodeStep2.value = updated
                onCodeChanged(updated)
            },
            modifier = Modifier
                .wrapContentHeight()
                .padding(
                    start = 20.dp,
                    top = 10.dp,
                    end = 20.dp,
                    bottom = 12.dp
                ),
            shape = RoundedCornerShape(8.dp),
            singleLine = true,
            maxLines = 1,
            placeholder = { Text(stringResource(R.string.code_hint)) },
            colors = TextFieldDefaults.textFieldColors(
                backgroundColor = Color.White,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            ),
            textStyle = TextStyle(
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Normal,
                fontSize = 16.sp,
                color = Color(0xFF555555)
            ),
            keyboardActions = KeyboardActions(
                onDone = { focusManager.clearFocus() },
            ),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
            )
        )
        // SpaceBetween puts the full-time text at the start of the row and the remaining-time text
        // at the end.
        Row(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .padding(
                    start = 20.dp,
                    top = 0.dp,
                    end = 20.dp,
                    bottom = 20.dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Both timer texts get the same showTime flag, so they appear or disappear together.
            FullTimeUntilSmsReach(fullTimeUntilSmsReach,showTime)
            TimeUntilSmsReach(timeUntilSmsReach, showTime)
        }
        // The continue button passes no code; the caller relies on the value already delivered
        // through onCodeChanged.
        OutlinedButton(
            onClick = { onLoginSMSValidate() },
            modifier = Modifier
                .fillMaxWidth(),
            shape = RoundedCornerShape(50),
            border = BorderStroke(1.dp, Color.White),
            colors =
            ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.transparent)),
            contentPadding = PaddingValues(
                start = 12.dp,
                top = 12.dp,
                end = 12.dp,
                bottom = 12.dp
            )
        ) {
            // The button label comes from the continue_to string resource.
            Text(text = stringResource(id = R.string.continue_to))
        }
        // The cancel button has 40dp of padding above and below it, which separates it from the
        // continue button.
        OutlinedButton(
            onClick = {
                onCancelClick()
                activationCodeStep2.value = ""
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 0.dp,
                    top = 40.dp,
                    end = 0.dp,
                    bottom = 40.dp
                ),
            shape = RoundedCornerShape(50),
            border = BorderStroke(1.dp, Color.White),
            colors =
            ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.transparent)),
            contentPadding = PaddingValues(
                start = 12.dp,
                top = 12.dp,
                end = 12.dp,
                bottom = 12.dp
            )
        ) {
            // The button label comes from the cancel string resource.
            Text(text = stringResource(id = R.string.cancel))
        }
    }
}

/**
 * Shows the full-time text in small white type only when hasTime is true; when it is false,
 * nothing is emitted and the row keeps only its other child.
 */
@Composable
private fun FullTimeUntilSmsReach(fullTime: String, hasTime: Boolean) {
    if (hasTime)
        Text(
            text = fullTime,
            color = Color.White,
            fontSize = 12.sp
        )
}

/**
 * Shows the remaining-time text the same way. With hasTime false it emits nothing, so the row can
 * end up empty.
 */
@Composable
private fun TimeUntilSmsReach(time: String, hasTime: Boolean) {
    if (hasTime)
        Text(
            text = time,
            color = Color.White,
            fontSize = 12.sp
        )
}

/**
 * Renders the page in step 1 with no-op callbacks, "1.0" for both timer texts and the timers
 * visible. The view model comes from the FakeViewModel preview parameter provider.
 */
@Composable
private fun Preview(
    @PreviewParameter(FakeViewModel::class) viewModel: StartLoginMobileViewModel,
) {

    // AppCompatTheme builds a MaterialTheme from the context's AppCompat theme, so
    // MaterialTheme.typography in the title resolves here as it does in the app.
    AppCompatTheme {
        StartLoginMobilePage(
            viewModel,
            true,
            {},
            {},
            {},
            "1.0",
            "1.0",
            true
        )
    }
}
