/*
 * How a popup's page is requested; popup.method must name one exactly.
 */
package br.com.brisatia.ubookapp.enums

enum class PopupWebMethodType { GET, POST }
