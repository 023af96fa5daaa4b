package br.com.brisatia.ubookapp.model

import com.brisatia.domain.ProductChapter

/** One row of the product-details list: its type (a ProductDetailsDataTypeEnum ordinal) and, for a chapter row, the chapter. */
data class ProductDetailsDataItem(val type: Int, val chapter: ProductChapter?)
