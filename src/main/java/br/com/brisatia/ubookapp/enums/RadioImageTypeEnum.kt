package br.com.brisatia.ubookapp.enums

/** The radio illustrations, each with its image folder on the media host. */
enum class RadioImageTypeEnum(val value: String) {
    /**
     * value is the folder name used in the media path, not the entry name.
     */
    COVER("cover"),
    THUMBNAIL("thumbnail"),
    FEATURED_THUMBNAIL("featured-thumbnail"),
}
