package com.brisatia.helper

import com.brisatia.domain.Product

object ProductHelper {
    /**
     * Exact, case-sensitive match, and podcasts are open to any signed-in customer.
     */
    fun isPodcastType(product: Product): Boolean = product.catalogType == "podcast"

    /** The content type (ebook, audiobook, newsstand, abridgment, uplay, podcast) of a catalogue type. */
    fun getContentTypeFromCatalogType(catalogType: String): String = when (catalogType) {
        "book" -> "audiobook"
        "magazine", "newspaper", "ebook-magazine", "ebook-newspaper" -> "newsstand"
        "abridgment", "ebook-abridgment" -> "abridgment"
        else -> catalogType
    }
}
