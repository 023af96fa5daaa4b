/*
 * Supplies a default StartCompleteRegistrationViewModel for the completion page's Compose preview.
 */
package br.com.brisatia.ubookapp.ui.start.completeregistration.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import br.com.brisatia.ubookapp.ui.start.completeregistration.viewmodels.StartCompleteRegistrationViewModel

/** The view model the page's preview shows. */
class FakeViewModel : PreviewParameterProvider<StartCompleteRegistrationViewModel> {
    override val values = sequenceOf(StartCompleteRegistrationViewModel())
}
