package br.com.brisatia.ubookapp.model

/**
 * A story background: a gradient of [colors], the drawable named [image], or the clip [video]
 * (under the assets' share-story folder, with [image] shown until it plays).
 */
data class ShareStoryItem(val type: ShareStoryItemType, val colors: List<String>, val image: String, val video: String?) {
    /**
     * The type says which of colors, image or video a background uses.
     */
    enum class ShareStoryItemType { COLOR, IMAGE, VIDEO }
}
