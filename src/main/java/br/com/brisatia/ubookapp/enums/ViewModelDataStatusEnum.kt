/*
 * A view model's data state; only a successful load is named.
 */
package br.com.brisatia.ubookapp.enums

enum class ViewModelDataStatusEnum { LOAD_SUCCESS }
