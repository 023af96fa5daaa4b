package br.com.brisatia.ubookapp.enums

/** The rows of the product-details list; a row's view type is its entry's ordinal. */
enum class ProductDetailsDataTypeEnum {
    /**
     * Reordering entries changes the view types stored in ProductDetailsDataItem.
     */
    MORE_EDITIONS,
    DOWNLOAD,
    FIND,
    CHAPTER,
}
