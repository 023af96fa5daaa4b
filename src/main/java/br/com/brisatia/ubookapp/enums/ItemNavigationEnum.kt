package br.com.brisatia.ubookapp.enums

/** The main screen's navigation items. */
enum class ItemNavigationEnum
