/*
 * Exercises the share screen and the story-sharing screen under Robolectric, with the backend that
 * BackendRule provides. The share helper launches ShareActivity for one fixed product and an
 * optional chapter, runs the checks while it is open, then closes it. Intents that the screens
 * started are read afterwards through AppLaunch.nextStarted. The first test checks the two cells,
 * their widths and the text of the send intent. The second follows the Stories cell into the story
 * activity, picks backgrounds and checks the image or video intent and the file written to the
 * cache for each.
 */
package br.com.brisatia.ubookapp.ui.share

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import br.com.brisatia.ubookapp.AppLaunch
import br.com.brisatia.ubookapp.AppLaunch.waitUntil
import br.com.brisatia.ubookapp.BackendRule
import br.com.brisatia.ubookapp.ui.share.views.ShareActivity
import br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels.ShareStoryForProductViewModel
import br.com.brisatia.ubookapp.ui.sharestory.product.views.ShareStoryForProductActivity
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val backend = BackendRule()

    /**
     * The catalog id 301 reappears as the last segment of the expected link, and the title starts
     * each expected text.
     */
    private val product = Product(catalogId = 301, catalogType = "uplay", title = "Oficina de Escrita", coverImage = "301.jpg")

    /**
     * The block runs while the activity is alive; use closes the scenario afterwards, also when an
     * assertion inside throws.
     */
    private fun share(chapter: ProductChapter?, test: () -> Unit) =
        ActivityScenario.launch<ShareActivity>(ShareActivity.newIntent(AppLaunch.application, product, chapter)).use { test() }

    @Test
    fun theShareScreenSendsTheProductsTextAndLink() {
        share(null) {
            // Only clickable nodes are collected, so the list holds just the cells, in the order
            // the assertion below expects.
            val cells = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            assertEquals(listOf("Stories", "Outros apps"), cells.map { it.config[androidx.compose.ui.semantics.SemanticsProperties.Text].joinToString() })
            // The cells share the screen's width, 16 dp apart.
            val metrics = AppLaunch.application.resources.displayMetrics
            // single() fails unless every cell has the same width. For example, on a 360 px screen
            // at density 1 each cell is (360 - 16) / 2 = 172 px; the 2 px tolerance absorbs
            // rounding.
            val width = cells.map { it.size.width }.distinct().single()
            assertEquals(metrics.widthPixels.toFloat(), 2 * width + 16 * metrics.density, 2f)
            compose.onNodeWithText("Outros apps").performClick()
        }
        // The started intent wraps the real send intent in EXTRA_INTENT; each !! fails the test if
        // nothing was started or nothing is wrapped.
        val send = AppLaunch.nextStarted()!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // With no chapter, the text is the title, a colon, then a link built from the backend URL,
        // the marketplace path and catalog id 301.
        assertEquals("Oficina de Escrita: ${backend.server.url}/web/br/product/301", send.getStringExtra(Intent.EXTRA_TEXT))

        // With a chapter, its title and "de" come before the product title, while the link still
        // points at product 301 and not at chapter 30101.
        share(ProductChapter(chapterId = 30101, title = "Aula 1: Personagens")) { compose.onNodeWithText("Outros apps").performClick() }
        assertEquals(
            "Aula 1: Personagens, de Oficina de Escrita: ${backend.server.url}/web/br/product/301",
            AppLaunch.nextStarted()!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT),
        )
    }

    @Test
    fun aStoryShowsTheChosenBackgroundAndSendsItsMedia() {
        // Stories starts another activity instead of sending; that intent is captured and
        // relaunched by hand so its screen can be driven.
        share(null) { compose.onNodeWithText("Stories").performClick() }
        val story = AppLaunch.nextStarted()!!
        assertEquals(ShareStoryForProductActivity::class.java.name, story.component!!.className)
        ActivityScenario.launch<ShareStoryForProductActivity>(story).use { scenario ->
            var viewModel: ShareStoryForProductViewModel? = null
            // Using the activity as owner returns the instance the screen itself uses, so
            // selectedIndex reflects the clicks below.
            scenario.onActivity { viewModel = ViewModelProvider(it)[ShareStoryForProductViewModel::class.java] }
            // The text filter removes every node that has any text at all, and the description
            // filter drops the back button, leaving only the background options.
            val options = compose.onAllNodes(hasClickAction() and !hasText("", substring = true) and !hasContentDescription("Voltar"))
            assertEquals(4, options.fetchSemanticsNodes().size)

            // The index into these nodes matches the selection index kept by the view model, here
            // 2.
            options[2].performClick()
            assertEquals(2, viewModel!!.selectedIndex.value)
            compose.onNode(hasText("Compartilhar") and hasClickAction()).performClick()
            // Sharing finishes asynchronously, so the test waits for a started activity instead of
            // reading the queue at once.
            waitUntil { shadowOf(AppLaunch.application).peekNextStartedActivity() != null }
            val image = AppLaunch.nextStarted()!!
            assertEquals("com.instagram.share.ADD_TO_STORY", image.action)
            assertEquals("image/png", image.type)
            assertTrue(File(AppLaunch.application.cacheDir, "share/story.png").length() > 0)

            // The last option produces a video: an mp4 intent whose sticker travels separately as
            // interactive_asset_uri, backed by share_story_1.mp4 in the cache.
            options[3].performClick()
            compose.onNode(hasText("Compartilhar") and hasClickAction()).performClick()
            waitUntil { shadowOf(AppLaunch.application).peekNextStartedActivity() != null }
            val video = AppLaunch.nextStarted()!!
            assertEquals("video/mp4", video.type)
            assertTrue(video.getParcelableExtra("interactive_asset_uri", Uri::class.java).toString().endsWith("sticker.png"))
            assertTrue(File(AppLaunch.application.cacheDir, "share/share_story_1.mp4").length() > 0)
        }
    }
}
