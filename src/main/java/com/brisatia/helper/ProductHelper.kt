package com.brisatia.helper

import com.brisatia.domain.Product

object ProductHelper {
    fun isPodcastType(product: Product): Boolean = product.catalogType == "podcast"
}
