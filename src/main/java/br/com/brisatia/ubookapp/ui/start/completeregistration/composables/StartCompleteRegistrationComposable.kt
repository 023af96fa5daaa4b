/*
 * Builds the Compose screen where the user completes registration by entering an email. The page
 * entry point hands the view model and two callbacks to a Scaffold whose top bar holds a close
 * icon and a logo, and whose body stacks a title, an email field and a confirm button in a
 * scrolling column. Each edit in the field is pushed into the view model through emailUpdate,
 * while the field's starting text comes from the view model's email flow. Closing and confirming
 * are not handled here; they go out through onClickClose and onConfirmButton, which default to
 * doing nothing.
 */
package br.com.brisatia.ubookapp.ui.start.completeregistration.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.start.completeregistration.viewmodels.StartCompleteRegistrationViewModel

/**
 * Screen entry point; both callbacks are passed unchanged down to the top bar and the confirm
 * button.
 */
@Composable
fun StartCompleteRegistrationPage(
    viewModel: StartCompleteRegistrationViewModel,
    onConfirmButton: () -> Unit = {},
    onClickClose: () -> Unit = {}
) {
    // Called before the scaffold on every composition of the page.
    CheckOrientationCompose()
    CompleteRegistrationScaffold(viewModel, onConfirmButton, onClickClose)
}

/**
 * Same layout as the page but without CheckOrientationCompose, with the view model supplied by the
 * preview tooling from the FakeViewModel provider.
 */
@Composable
fun StartCompleteRegistrationPagePreview(
    @PreviewParameter(FakeViewModel::class) viewModel: StartCompleteRegistrationViewModel,
    onConfirmButton: () -> Unit = {},
    onClickClose: () -> Unit = {}
) {
    CompleteRegistrationScaffold(
        viewModel,
        onConfirmButton,
        onClickClose
    )
}

/** Base Layout, all itens */
@Composable
fun CompleteRegistrationScaffold(
    viewModel: StartCompleteRegistrationViewModel,
    onConfirmButton: () -> Unit,
    onClickClose: () -> Unit
) {
    Scaffold(
        topBar = { RegistrationBar(onClickClose) },
        backgroundColor = colorResource(id = R.color.homeBackground),
        content = { CompleteRegistrationBody(viewModel, onConfirmButton) },
    )
}

/** Top bar, all itens */
@Composable
fun RegistrationBar(
    onClickClose: () -> Unit
) {
    // Both icons are children of one Box, so they overlap: the close icon sits at the start and
    // the logo spans the full width of the bar.
    Box(
        modifier = Modifier
            .padding(start = 0.dp, top = 18.dp, end = 0.dp, bottom = 18.dp)
    ) {

        // Only this icon is clickable, so tapping the close mark is the only way to trigger
        // onClickClose from the bar.
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(R.string.accessibility_back_button),
            modifier = Modifier
                .padding(start = 12.dp)
                .clickable { onClickClose() },
            tint = Color.White
        )

        Icon(
            painter = painterResource(id = R.drawable.ic_logo_company),
            contentDescription = "Brisatia",
            modifier = Modifier
                .fillMaxWidth(),
            tint = Color.White,
        )

    }
}

/** Body column, all itens, text, buttons */
@Composable
fun CompleteRegistrationBody(
    viewModel: StartCompleteRegistrationViewModel,
    onConfirmButton: () -> Unit
) {
    val scrollState = rememberScrollState()
    val focusManager = LocalFocusManager.current
    // Remembered so the same interaction source is reused across recompositions instead of a new
    // one each time.
    val interactionSource = remember { MutableInteractionSource() }

    // A transparent full-size surface with a click handler and no indication lets a tap anywhere
    // outside the field clear focus without showing a ripple.
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .clickable(
                interactionSource = interactionSource,
                indication = null
            ) {
                focusManager.clearFocus()
            },
        color = Color.Transparent
    ) {

        // The padding comes after verticalScroll, so it is part of the scrolled content rather
        // than a fixed border around the scroll area.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(state = scrollState)
                .padding(horizontal = 40.dp, vertical = 0.dp)
        ) {

            // Call order sets the top-to-bottom order of title, field and button.
            TextTitleMessage()
            EmailTextField(viewModel)
            ConfirmButton(onConfirmButton)

        }
    }
}

/** Title message, explain what user have to do */
@Composable
fun TextTitleMessage() {
    // fillMaxWidth followed by wrapContentWidth centres the text's own width within the full row;
    // the explicit fontSize and fontWeight take precedence over the values in the h5 style.
    Text(
        text = stringResource(id = R.string.subtitle_activity_home_complete_register),
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally)
            .padding(start = 0.dp, top = 18.dp, end = 0.dp, bottom = 0.dp),
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.h5
    )
}

/** Email box to complete register */
@Composable
private fun EmailTextField(
    model: StartCompleteRegistrationViewModel
) {
    // collectAsState() ties recomposition to the view model's email flow; a null value gives an
    // empty field.
    val emailValue = model.email.collectAsState().value ?: ""
    // rememberSaveable keeps the text across configuration changes, and its initializer runs only
    // on the first composition, so a later emission from the view model's email flow does not
    // replace what the user has typed.
    val email = rememberSaveable { mutableStateOf(emailValue) }
    val focusManager = LocalFocusManager.current

    // The field displays the local state; each change updates that state first and then forwards
    // the same string to the view model, so the two hold the same text after every keystroke.
    TextField(
        value = email.value,
        onValueChange = {
            email.value = it
            model.emailUpdate(it)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(start = 0.dp, top = 32.dp, end = 0.dp, bottom = 18.dp),

        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        ),

        placeholder = EmailHintLambda,

        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        keyboardActions = KeyboardActions(
            onDone = {
                focusManager.clearFocus()
            }
        ),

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

/** Confirm button */
@Composable
private fun ConfirmButton(
    onConfirmButton: () -> Unit
) {
    // RoundedCornerShape(50) means 50 percent of the height, giving fully rounded ends.
    Button(
        onClick = onConfirmButton,
        modifier = Modifier
            .wrapContentWidth(Alignment.CenterHorizontally)
            .fillMaxWidth()
            .padding(bottom = 32.dp),
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = colorResource(id = R.color.buttonPressedBackgroundColor)
        ),
        contentPadding = PaddingValues(12.dp),
        content = ConfirmButtonLambda,
    )
}
