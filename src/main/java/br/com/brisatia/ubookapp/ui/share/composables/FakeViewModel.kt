package br.com.brisatia.ubookapp.ui.share.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import br.com.brisatia.ubookapp.ui.share.viewmodels.ShareViewModel

/** The view model the screen's preview shows. */
class FakeViewModel : PreviewParameterProvider<ShareViewModel> {
    /**
     * The preview's single value is a fresh view model with its two default channels.
     */
    override val values = sequenceOf(ShareViewModel())
}
