/*
 * Renders the given vector image as a Material icon in a fixed 20 dp square.
 */
package br.com.brisatia.ubookapp.ui.start.login.composables

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp

@Composable
internal fun PasswordTextFieldIcon(
    image: ImageVector
) {
    Icon(
        imageVector = image,
        contentDescription = "",
        modifier = Modifier
            .size(20.dp)
    )
}
