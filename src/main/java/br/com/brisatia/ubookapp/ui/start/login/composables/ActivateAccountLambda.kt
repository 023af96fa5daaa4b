package br.com.brisatia.ubookapp.ui.start.login.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R

/**
 * Row content for the activate-account button: white 16 sp text with 0.1 sp letter spacing.
 */
internal object ActivateAccountLambda : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        // Mask 17 covers the force bit and the RowScope's unchanged bit; 16 means the scope is
        // unchanged, so the body may be skipped.
        if ((changed and 17) != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-273267375, changed, -1, "br.com.brisatia.ubookapp.ui.start.login.composables.ComposableSingletons\$StartLoginComposableKt.lambda-6.<anonymous> (StartLoginComposable.kt:527)")
            }
            Text(text = stringResource(R.string.button_login_activate_account), color = Color.White, fontSize = 16.sp, letterSpacing = 0.1.sp)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Keeps the slot table aligned when the body is skipped.
        composer.skipToGroupEnd()
    }
}
