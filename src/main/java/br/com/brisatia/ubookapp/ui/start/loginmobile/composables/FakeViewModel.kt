/*
 * Supplies a default StartLoginMobileViewModel for the mobile login page's Compose preview.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import br.com.brisatia.ubookapp.ui.start.loginmobile.viewmodels.StartLoginMobileViewModel

/** The view model the page's preview shows. */
class FakeViewModel : PreviewParameterProvider<StartLoginMobileViewModel> {
    override val values = sequenceOf(StartLoginMobileViewModel())
}
