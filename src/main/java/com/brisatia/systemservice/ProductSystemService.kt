package com.brisatia.systemservice

import com.brisatia.domain.PodcastInfoResult
import com.brisatia.domain.ProductListResult
import com.brisatia.domain.ProductResult

/** The catalogue on the backend. */
object ProductSystemService {

    /** The product with its chapters. */
    fun getProduct(catalogId: Long): ProductResult = Api.get("/products/$catalogId") { ProductResult(it) }

    /** The products (editions) of a series. */
    fun getSerieProducts(serieId: Long): ProductListResult = Api.get("/series/$serieId/products") { ProductListResult(it) }

    /**
     * Reads /products/{catalogId}/info. The Long id goes into the path as it stands, since digits
     * need no escaping.
     */
    fun getPodcastInfoByCatalogId(catalogId: Long): PodcastInfoResult = Api.get("/products/$catalogId/info") { PodcastInfoResult(it) }
}
