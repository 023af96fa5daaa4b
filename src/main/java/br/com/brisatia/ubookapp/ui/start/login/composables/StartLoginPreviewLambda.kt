package br.com.brisatia.ubookapp.ui.start.login.composables

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import br.com.brisatia.ubookapp.ui.start.login.viewmodels.StartLoginViewModel

/**
 * Preview of StartLoginPage with a fresh view model, seven no-op callbacks and fixed flag values.
 */
internal object StartLoginPreviewLambda : Function2<Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 3) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-469404068, changed, -1, "br.com.brisatia.ubookapp.ui.start.login.composables.ComposableSingletons\$StartLoginComposableKt.lambda-8.<anonymous> (StartLoginComposable.kt:607)")
            }
            // A new view model is built on every run of this body; it is not remembered.
            val model = StartLoginViewModel()
            // Each callback is a remembered no-op lambda.
            composer.startReplaceGroup(-1825233960)
            // Composer.Empty marks a slot never written; the lambda is stored once, then reused so
            // the callback stays the same instance across recompositions.
            var remembered = composer.rememberedValue()
            if (remembered == Composer.Empty) {
                remembered = {}
                composer.updateRememberedValue(remembered)
            }
            val firstCallback = remembered as () -> Unit
            composer.endReplaceGroup()
            // Each callback has its own group key; reusing a key would make two callbacks share or
            // swap stored slots.
            composer.startReplaceGroup(-1825235048)
            remembered = composer.rememberedValue()
            if (remembered == Composer.Empty) {
                remembered = {}
                composer.updateRememberedValue(remembered)
            }
            val secondCallback = remembered as () -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1825232712)
            remembered = composer.rememberedValue()
            if (remembered == Composer.Empty) {
                remembered = {}
                composer.updateRememberedValue(remembered)
            }
            val thirdCallback = remembered as () -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1825231528)
            remembered = composer.rememberedValue()
            if (remembered == Composer.Empty) {
                remembered = {}
                composer.updateRememberedValue(remembered)
            }
            val fourthCallback = remembered as () -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1825224776)
            remembered = composer.rememberedValue()
            if (remembered == Composer.Empty) {
                remembered = {}
                composer.updateRememberedValue(remembered)
            }
            val fifthCallback = remembered as () -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1825222984)
            remembered = composer.rememberedValue()
            if (remembered == Composer.Empty) {
                remembered = {}
                composer.updateRememberedValue(remembered)
            }
            val sixthCallback = remembered as () -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1825221960)
            remembered = composer.rememberedValue()
            if (remembered == Composer.Empty) {
                remembered = {}
                composer.updateRememberedValue(remembered)
            }
            val seventhCallback = remembered as () -> Unit
            composer.endReplaceGroup()
            // Argument order matters: four callbacks, then the flags true, true, true, true,
            // false, then three more callbacks.
            StartLoginPage(model, firstCallback, secondCallback, thirdCallback, fourthCallback, true, true, true, true, false, fifthCallback, sixthCallback, seventhCallback)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Skipped runs still step over the group so the remembered callbacks stay in their slots.
        composer.skipToGroupEnd()
    }
}
