/*
 * Decodes the product and an optional chapter from JSON extras and shows the share screen. A tap
 * opens the stories composer or Android's share sheet, and the activity then closes itself.
 */
package br.com.brisatia.ubookapp.ui.share.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import br.com.brisatia.ubookapp.ui.share.composables.ScreenShare
import br.com.brisatia.ubookapp.ui.share.viewmodels.ShareViewModel
import br.com.brisatia.ubookapp.ui.sharestory.product.views.ShareStoryForProductActivity
import br.com.brisatia.ubookapp.utils.Utils
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.google.accompanist.appcompattheme.AppCompatTheme
import kotlinx.serialization.json.Json

/** Sharing a product, or one of its chapters: to the stories, or to the other apps. */
class ShareActivity : AppCompatActivity() {
    /**
     * Scoped to this activity by viewModels, so it survives rotation.
     */
    private val viewModel: ShareViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the PRODUCT extra is missing, so start this activity only through newIntent.
        val product = Json.decodeFromString<Product>(intent.getStringExtra(PRODUCT)!!)
        // When the CHAPTER extra is missing, the whole product is shared.
        val chapter = intent.getStringExtra(CHAPTER)?.let { Json.decodeFromString<ProductChapter>(it) }
        setContent {
            AppCompatTheme {
                ScreenShare(viewModel) { item ->
                    if (item == viewModel.stories) {
                        startActivity(ShareStoryForProductActivity.newIntent(this, product))
                    } else {
                        Utils.sendShareIntent(this, product, chapter)
                    }
                    // Finishes after either choice, so going back from the next screen does not
                    // return here.
                    finish()
                }
            }
        }
    }

    companion object {
        private const val PRODUCT = "product"
        private const val CHAPTER = "chapter"

        /**
         * A null chapter is stored as a null string, which onCreate reads back as no chapter.
         */
        fun newIntent(context: Context, product: Product, chapter: ProductChapter?): Intent =
            Intent(context, ShareActivity::class.java).putExtra(PRODUCT, Json.encodeToString(product))
                .putExtra(CHAPTER, chapter?.let { Json.encodeToString(it) })
    }
}
