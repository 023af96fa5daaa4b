package br.com.brisatia.ubookapp.enums

/** The parts of the product details an episode screen shows. */
enum class ProductDetailsTabEnum {
    MORE_INFO,
}
