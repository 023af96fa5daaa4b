package br.com.brisatia.ubookapp.listener

import android.content.Context
import android.content.Intent
import com.brisatia.domain.Product

/** Gives the player screen that opens a product, in place of the default one. */
interface OpenProductListener {
    /**
     * context and product may be null, yet an Intent must always be returned.
     */
    fun getPlayerIntent(context: Context?, product: Product?, chapterIndex: Int, listId: Long): Intent
}
