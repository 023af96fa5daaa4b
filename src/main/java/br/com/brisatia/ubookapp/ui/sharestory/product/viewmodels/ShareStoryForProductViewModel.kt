/*
 * Holds the four story backgrounds offered for the product and the index of the chosen one, both
 * as state flows the screen observes.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels

import br.com.brisatia.ubookapp.model.ShareStoryItem
import br.com.brisatia.ubookapp.model.ShareStoryItem.ShareStoryItemType
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import com.brisatia.domain.Product
import kotlinx.coroutines.flow.MutableStateFlow

/** The story backgrounds offered for a product, and the one selected. */
class ShareStoryForProductViewModel(val product: Product) : BaseViewModel() {
    /**
     * Each entry holds a type, gradient colors (COLOR only), a drawable name (IMAGE and VIDEO) and
     * an asset video name (VIDEO only). StoryMedia reads these fields by type.
     */
    val listData = MutableStateFlow<List<ShareStoryItem>?>(
        listOf(
            ShareStoryItem(ShareStoryItemType.COLOR, listOf("#FF6F00", "#C43E00"), "", null),
            ShareStoryItem(ShareStoryItemType.COLOR, listOf("#283593", "#121212"), "", null),
            ShareStoryItem(ShareStoryItemType.IMAGE, emptyList(), "share_story_background_1", null),
            ShareStoryItem(ShareStoryItemType.VIDEO, emptyList(), "share_story_background_2", "share_story_1.mp4"),
        )
    )

    /**
     * Starts at 0, the first gradient; setSelectedIndex is the only writer here.
     */
    val selectedIndex = MutableStateFlow(0)

    fun setSelectedIndex(index: Int) {
        selectedIndex.value = index
    }
}
