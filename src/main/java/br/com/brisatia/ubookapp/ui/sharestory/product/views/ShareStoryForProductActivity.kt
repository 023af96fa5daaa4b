/*
 * Shows the background picker for the product in the intent. Pressing share builds the story
 * intent in a coroutine and starts it, and pressing back closes the activity.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import br.com.brisatia.ubookapp.ui.sharestory.product.composables.ScreenShareStoryForProduct
import br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels.ShareStoryForProductViewModel
import com.brisatia.domain.Product
import com.google.accompanist.appcompattheme.AppCompatTheme
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/** A story for a product: a background behind its cover and title, sent to the stories. */
class ShareStoryForProductActivity : AppCompatActivity() {
    /**
     * Decoded on first use, once the intent is available; throws if the PRODUCT extra is missing.
     */
    private val product by lazy { Json.decodeFromString<Product>(intent.getStringExtra(PRODUCT)!!) }

    /**
     * The factory passes the product to the view model. It runs only when no view model exists
     * yet, so after a rotation the existing one is reused.
     */
    private val viewModel: ShareStoryForProductViewModel by viewModels {
        viewModelFactory { initializer { ShareStoryForProductViewModel(product) } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppCompatTheme {
                // onSharePressed launches in lifecycleScope because storyIntent suspends while it
                // loads the cover and writes files. The coroutine is cancelled if the activity is
                // destroyed first.
                ScreenShareStoryForProduct(
                    viewModel,
                    onSharePressed = { item -> lifecycleScope.launch { startActivity(StoryMedia.storyIntent(this@ShareStoryForProductActivity, product, item)) } },
                    onBackPressed = { finish() },
                )
            }
        }
    }

    companion object {
        private const val PRODUCT = "product"

        /**
         * The product travels as a JSON string under PRODUCT.
         */
        fun newIntent(context: Context, product: Product): Intent =
            Intent(context, ShareStoryForProductActivity::class.java).putExtra(PRODUCT, Json.encodeToString(product))
    }
}
