package br.com.brisatia.ubookapp.ui.start.login.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds one composable lambda instance per body, created once so the same object is passed on
 * every composition.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$StartLoginComposableKt` {
    /**
     * Each key must equal the one passed to traceEventStart in its lambda; false marks the lambda
     * as not tracking captured state, as none of these capture values.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(2000385914, false, UsernameHintLambda) as Function2<Composer, Int, Unit>
    internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(1904313535, false, PasswordHintLambda) as Function2<Composer, Int, Unit>
    internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(-1442164032, false, FilledIconLambda) as Function2<Composer, Int, Unit>
    internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(-1478834543, false, FacebookIconLambda) as Function2<Composer, Int, Unit>
    internal val lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(324366472, false, GoogleIconLambda) as Function2<Composer, Int, Unit>
    /**
     * RowScope lambdas are Function3 because the scope comes before the composer and changed
     * arguments.
     */
    internal val lambda_6: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-273267375, false, ActivateAccountLambda) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_7: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1893618758, false, SecondaryActivateLambda) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(-469404068, false, StartLoginPreviewLambda) as Function2<Composer, Int, Unit>
}
