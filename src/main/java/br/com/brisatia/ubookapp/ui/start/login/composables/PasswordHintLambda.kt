package br.com.brisatia.ubookapp.ui.start.login.composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R

/**
 * Renders the password hint with the same style as the username hint, centred across the full
 * width at 16 sp.
 */
internal object PasswordHintLambda : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Bits 0b11 equal to 2 means nothing changed; the body is skipped only when the composer
        // also allows skipping.
        if ((changed and 3) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(1904313535, changed, -1, "br.com.brisatia.ubookapp.ui.start.login.composables.ComposableSingletons\$StartLoginComposableKt.lambda-2.<anonymous> (StartLoginComposable.kt:262)")
            }
            Text(text = stringResource(R.string.hint_login_password), modifier = Modifier.fillMaxWidth(), color = colorResource(R.color.homeEditTextHintColor), fontSize = 16.sp, textAlign = TextAlign.Center)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Moves past this group's slots when skipped, keeping slot positions aligned for siblings.
        composer.skipToGroupEnd()
    }
}
