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
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

/**
 * Renders the username hint; the key 2000385914 must match the one used for lambda_1 so
 * recomposition finds the same group.
 */
internal object UsernameHintLambda : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Low two bits of changed equal to 2 mean no parameter changed; only then, and only while
        // the composer is skipping, is the body skipped.
        if ((changed and 3) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(2000385914, changed, -1, "br.com.brisatia.ubookapp.ui.start.login.composables.ComposableSingletons\$StartLoginComposableKt.lambda-1.<anonymous> (StartLoginComposable.kt:181)")
            }
            if (EnvironmentUtil.loginHasOnlyEmailHint()) {
                // Each branch sits in its own replace group with a distinct key, so switching hint
                // text replaces the slot contents instead of misreading stored state.
                composer.startReplaceGroup(-1483609112)
                Text(text = stringResource(R.string.hint_login_username_only_email), modifier = Modifier.fillMaxWidth(), color = colorResource(R.color.homeEditTextHintColor), fontSize = 16.sp, textAlign = TextAlign.Center)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-1483211661)
                Text(text = stringResource(R.string.hint_login_username), modifier = Modifier.fillMaxWidth(), color = colorResource(R.color.homeEditTextHintColor), fontSize = 16.sp, textAlign = TextAlign.Center)
                composer.endReplaceGroup()
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Skipping still has to advance past this group's slots, or later groups would read the
        // wrong stored values.
        composer.skipToGroupEnd()
    }
}
