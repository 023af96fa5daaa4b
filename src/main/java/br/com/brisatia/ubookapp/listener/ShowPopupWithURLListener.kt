/*
 * Callback for when a popup shown from a URL is dismissed.
 */
package br.com.brisatia.ubookapp.listener

interface ShowPopupWithURLListener {
    fun onDismiss()
}
