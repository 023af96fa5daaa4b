/*
 * Supplies a hint composable for an e-mail field, showing the localized e-mail label centered in a
 * themed hint color at 16sp.
 */
package br.com.brisatia.ubookapp.ui.start.completeregistration.composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R

/**
 * This takes no receiver, so it fits slots typed as a plain composable lambda; fillMaxWidth is
 * needed for the centered alignment to place the text mid-field.
 */
val EmailHintLambda:@Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.email),
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(R.color.homeEditTextHintColor),
        fontSize = 16.sp,
        textAlign = TextAlign.Center
    )
}
