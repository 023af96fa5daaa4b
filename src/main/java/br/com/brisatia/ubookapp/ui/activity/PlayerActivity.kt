/*
 * Decodes the product from the intent's JSON and registers it with PlayerSystemService. A
 * coroutine then picks the chapter, shows the title and builds an ExoPlayer for the chosen source.
 * In the companion, intent stores the product and chapter index, and withChapter adds the chapter,
 * preview and auto-play extras. onDestroy releases the player and, only when finishing, tells
 * PlayerSystemService the screen has closed.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.io.FileHelper
import com.brisatia.systemservice.ProductSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * The player's screen, a plain stand-in for the maker's player: it shows what it plays and plays
 * the chapter (given, or the one at the chapter index, or the first) with media3, from its
 * downloaded file or else from the backend; a preview plays the product's sample instead, and its
 * time bar cannot seek.
 */
open class PlayerActivity : AppCompatActivity() {
    /**
     * Null until the coroutine builds it; stays null when no chapter is found or a preview has no
     * sample.
     */
    private var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The product extra is required; without it the !! throws, so intents must be built
        // through intent().
        val product = json.decodeFromString(Product.serializer(), intent.getStringExtra(PRODUCT)!!)
        val preview = intent.getBooleanExtra(PREVIEW, false)
        val listId = intent.getLongExtra(LIST_ID, 0L)
        setContentView(if (preview) R.layout.activity_player_preview else R.layout.activity_player)
        // Registered with a null chapter so the service tracks this screen while the chapter
        // loads; the second play call below replaces it.
        PlayerSystemService.play(this, PlayerSystemService.Playing(product, null, preview, listId))
        // Tied to the lifecycle, so the fetch and the player set-up are cancelled if the screen is
        // destroyed first.
        lifecycleScope.launch {
            // A chapter extra wins. Otherwise the chapters are fetched on IO and the chapter index
            // is tried, and -1 or any out-of-range index falls back to the first chapter. For
            // example, index 5 on a 3-chapter product gives chapter 0, and an empty list gives
            // null.
            val chapter = intent.getStringExtra(CHAPTER)?.let { json.decodeFromString(ProductChapter.serializer(), it) }
                ?: withContext(Dispatchers.IO) { ProductSystemService.getProduct(product.catalogId).chapters }
                    .let { it.getOrNull(intent.getIntExtra(CHAPTER_INDEX, -1)) ?: it.firstOrNull() }
            PlayerSystemService.play(this@PlayerActivity, PlayerSystemService.Playing(product, chapter, preview, listId))
            // The elvis to an empty string keeps the format argument present when no chapter was
            // found.
            requireViewById<TextView>(R.id.tvPlayerTitle).text =
                getString(if (preview) R.string.player_playing_preview else R.string.player_playing, product.title, chapter?.title ?: "")
            // With no chapter the title still shows, but nothing plays.
            chapter ?: return@launch
            val file = FileHelper.getChapterFile(product.catalogId, chapter.chapterId)
            val source = when {
                // A preview uses only the sample and never the chapter's file; a null or empty
                // sample ends here with no player. Catalog id 42 and sample a.mp3 give the media
                // URL plus /sample/42/a.mp3.
                preview -> product.sampleAudio?.takeIf { it.isNotEmpty() }?.let { MarketplaceHelper.getMarketplaceMediaUrl() + "/sample/${product.catalogId}/$it" }
                    ?: return@launch
                // A downloaded chapter plays from its local file; otherwise the backend media URL
                // streams it.
                file.exists() -> Uri.fromFile(file).toString()
                else -> DownloadBackgroundService.mediaUrl(product.catalogId, chapter.chapterId)
            }
            player = ExoPlayer.Builder(this@PlayerActivity).build().apply {
                requireViewById<PlayerView>(R.id.playerView).player = this
                // Speed comes from the saved player preference.
                setPlaybackSpeed(SharedDataHelper.getPlayerSpeedValue())
                setMediaItem(MediaItem.fromUri(source))
                // Defaults to true when withChapter never set the extra.
                playWhenReady = intent.getBooleanExtra(AUTO_PLAY, true)
                prepare()
            }
        }
    }

    override fun onDestroy() {
        // Released on every destroy, rotation included, so a recreated screen builds its own
        // player.
        player?.release()
        // Only a real finish clears the service; after a configuration change the new instance
        // registers itself again in onCreate.
        if (isFinishing) PlayerSystemService.closed(this)
        super.onDestroy()
    }

    companion object {
        /**
         * Extra keys shared by the intent builders and onCreate; both sides must use the same
         * names.
         */
        private const val PRODUCT = "product"
        private const val CHAPTER = "chapter"
        private const val CHAPTER_INDEX = "chapterIndex"
        private const val LIST_ID = "listId"
        private const val PREVIEW = "preview"
        private const val AUTO_PLAY = "autoPlay"

        /**
         * One instance encodes and decodes both extras; ignoreUnknownKeys lets decoding skip keys
         * the classes do not declare.
         */
        private val json = Json { ignoreUnknownKeys = true }

        fun newIntent(context: Context, product: Product, chapterIndex: Int, listId: Long): Intent =
            intent(context, PlayerActivity::class.java, product, chapterIndex, listId)

        /**
         * host picks which player class starts; the chapter, preview and auto-play extras are
         * added only through withChapter.
         */
        fun intent(context: Context, host: Class<out PlayerActivity>, product: Product, chapterIndex: Int, listId: Long): Intent =
            Intent(context, host).putExtra(PRODUCT, json.encodeToString(Product.serializer(), product))
                .putExtra(CHAPTER_INDEX, chapterIndex).putExtra(LIST_ID, listId)

        /** The player intent, for the chapter (when given), as a preview or not, started playing or not. */
        fun withChapter(intent: Intent, chapter: ProductChapter?, preview: Boolean, autoPlay: Boolean): Intent = intent
            .putExtra(CHAPTER, chapter?.let { json.encodeToString(ProductChapter.serializer(), it) })
            .putExtra(PREVIEW, preview).putExtra(AUTO_PLAY, autoPlay)
    }
}
