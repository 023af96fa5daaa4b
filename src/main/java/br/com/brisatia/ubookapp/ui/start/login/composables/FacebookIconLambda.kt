package br.com.brisatia.ubookapp.ui.start.login.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import br.com.brisatia.ubookapp.R

/**
 * Draws the Facebook icon at 45 dp; its key must match lambda_4's key in the singletons object.
 */
internal object FacebookIconLambda : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // With no inputs, this lambda only reruns when changed bits are not 2 or the composer
        // cannot skip.
        if ((changed and 3) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-1478834543, changed, -1, "br.com.brisatia.ubookapp.ui.start.login.composables.ComposableSingletons\$StartLoginComposableKt.lambda-4.<anonymous> (StartLoginComposable.kt:430)")
            }
            Image(painter = painterResource(R.drawable.ic_login_facebook), contentDescription = "contentDescription", modifier = Modifier.size(45.dp))
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Skipping must still consume the group, otherwise following slot reads would shift.
        composer.skipToGroupEnd()
    }
}
