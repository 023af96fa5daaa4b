/*
 * Supplies one sample product view model for the story screen's Compose preview.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels.ShareStoryForProductViewModel
import com.brisatia.domain.Product

/** The view model the screen's preview shows. */
class FakeViewModel : PreviewParameterProvider<ShareStoryForProductViewModel> {
    /**
     * Only the catalog id, type and title are set; the other product fields keep their defaults.
     */
    override val values = sequenceOf(ShareStoryForProductViewModel(Product(catalogId = 101, catalogType = "book", title = "O Cortiço")))
}
