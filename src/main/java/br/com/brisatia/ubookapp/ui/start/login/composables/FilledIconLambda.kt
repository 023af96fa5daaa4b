package br.com.brisatia.ubookapp.ui.start.login.composables

import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Key -1442164032 must stay the same as the one given to lambda_3.
 */
internal object FilledIconLambda : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Skips only when the changed bits report no change and the composer permits skipping.
        if ((changed and 3) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-1442164032, changed, -1, "br.com.brisatia.ubookapp.ui.start.login.composables.ComposableSingletons\$StartLoginComposableKt.lambda-3.<anonymous> (StartLoginComposable.kt:260)")
            }
            // Only touches the Icons.Filled object; nothing is drawn.
            Icons.Filled
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Advances past the group so slot reads after it stay aligned.
        composer.skipToGroupEnd()
    }
}
