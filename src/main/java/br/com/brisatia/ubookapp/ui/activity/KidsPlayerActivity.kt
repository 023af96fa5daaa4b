/*
 * The same player as PlayerActivity under its own activity class; newIntent builds the same extras
 * but targets this class.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import com.brisatia.domain.Product

/** The player's screen in the kids' apps. */
class KidsPlayerActivity : PlayerActivity() {
    companion object {
        fun newIntent(context: Context, product: Product, chapterIndex: Int, listId: Long): Intent =
            intent(context, KidsPlayerActivity::class.java, product, chapterIndex, listId)
    }
}
