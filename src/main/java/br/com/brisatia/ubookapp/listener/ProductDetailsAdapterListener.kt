package br.com.brisatia.ubookapp.listener

import android.view.View

/** What the product-details lists hand on to their screen: a chapter opened or held, a search typed. */
interface ProductDetailsAdapterListener {
    fun onClick(view: View?, position: Int)

    fun onLongClick(view: View?, position: Int)

    fun onSearch(text: String)
}
