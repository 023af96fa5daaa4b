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
 * Row content for the secondary activate button, styled the same as the activate-account text.
 */
internal object SecondaryActivateLambda : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        // Mask 17 (bits 0 and 4) checks the RowScope argument; result 16 marks it unchanged,
        // allowing a skip.
        if ((changed and 17) != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-1893618758, changed, -1, "br.com.brisatia.ubookapp.ui.start.login.composables.ComposableSingletons\$StartLoginComposableKt.lambda-7.<anonymous> (StartLoginComposable.kt:551)")
            }
            Text(text = stringResource(R.string.button_login_secondary_activate), color = Color.White, fontSize = 16.sp, letterSpacing = 0.1.sp)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Consumes the group's slots on skip so siblings still read their own state.
        composer.skipToGroupEnd()
    }
}
