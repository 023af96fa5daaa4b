/*
 * Supplies the content slot for a confirm button, showing the localized confirm label in bold
 * white 16sp text.
 */
package br.com.brisatia.ubookapp.ui.start.completeregistration.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R

/**
 * The RowScope receiver matches Material button content slots, which lay their children out in a
 * row.
 */
val ConfirmButtonLambda:@Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.button_confirm),
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.1.sp
    )
}
