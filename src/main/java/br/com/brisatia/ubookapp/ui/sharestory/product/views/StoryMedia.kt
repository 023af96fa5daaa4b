/*
 * Renders a 1080×1920 story for a product and wraps it in an intent for the stories app. A sticker
 * with the cover and title is drawn first. For a video background, the asset clip and the sticker
 * are shared as separate files. Otherwise the sticker is centered on a gradient or drawable, and
 * the result is saved as a PNG. All files live in the cache's share folder and are exposed through
 * FileProvider URIs.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.views

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.ShareStoryItem
import br.com.brisatia.ubookapp.model.ShareStoryItem.ShareStoryItemType
import br.com.brisatia.ubookapp.utils.AppUtil
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.toBitmap
import com.brisatia.domain.Product
import com.brisatia.io.FileHelper
import java.io.File

/** The media of a story: the product's cover and title over the chosen background. */
internal object StoryMedia {
    /**
     * Story size in pixels; this is the canvas for stories that are not videos.
     */
    private const val WIDTH = 1080
    private const val HEIGHT = 1920

    /** The stories' intent, with the story image (or the clip, with the cover and title as a sticker). */
    suspend fun storyIntent(context: Context, product: Product, item: ShareStoryItem): Intent {
        // The folder and file names are the same on every call, so each share overwrites the
        // previous files.
        val dir = File(context.cacheDir, "share").apply { mkdirs() }
        val sticker = sticker(context, product)
        // The read grant lets the receiving app open the content URIs set below.
        val intent = Intent("com.instagram.share.ADD_TO_STORY").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (item.type == ShareStoryItemType.VIDEO) {
            val video = File(dir, item.video!!)
            // Copies the clip from assets/share-story into the cache so FileProvider can serve it.
            context.assets.open(FileHelper.join("share-story", item.video)).use { input -> video.outputStream().use { input.copyTo(it) } }
            // The sticker goes in the interactive_asset_uri extra, on top of the video.
            intent.setDataAndType(uri(context, video), "video/mp4").putExtra("interactive_asset_uri", uri(context, save(sticker, File(dir, "sticker.png"))))
        } else {
            val story = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(story)
            if (item.type == ShareStoryItemType.COLOR) {
                canvas.drawPaint(Paint().apply {
                    // Draws a top-to-bottom gradient over the full height. Null positions spread
                    // the colors evenly, and LinearGradient needs at least two colors.
                    shader = LinearGradient(0f, 0f, 0f, HEIGHT.toFloat(), item.colors.map(Color::parseColor).toIntArray(), null, Shader.TileMode.CLAMP)
                })
            } else {
                // For IMAGE, the drawable is looked up by its name and then stretched to fill
                // 1080×1920.
                val image = context.resources.getIdentifier(item.image, "drawable", context.packageName)
                canvas.drawBitmap(context.getDrawable(image)!!.toBitmap(), null, Rect(0, 0, WIDTH, HEIGHT), null)
            }
            // Centers the 640×1100 sticker: x = (1080 − 640) / 2 = 220 and y = (1920 − 1100) / 2 =
            // 410.
            canvas.drawBitmap(sticker, ((WIDTH - sticker.width) / 2).toFloat(), ((HEIGHT - sticker.height) / 2).toFloat(), null)
            intent.setDataAndType(uri(context, save(story, File(dir, "story.png"))), "image/png")
        }
        return intent
    }

    /** The cover (its placeholder when it can't be loaded) above the title. */
    private suspend fun sticker(context: Context, product: Product): Bitmap {
        // Requests a 600×900 cover, the same size as the rect it is drawn into.
        val url = AppUtil.getImageUrlFromNameAndSize(product.catalogId, product.catalogType, product.coverImage, 600, 900)
        // execute suspends until the image loads. A failed load gives a null image, and the
        // placeholder drawable is used instead.
        val cover = SingletonImageLoader.get(context).execute(ImageRequest.Builder(context).data(url).build()).image?.toBitmap()
            ?: (context.getDrawable(R.drawable.ic_product_placeholder) as BitmapDrawable).bitmap
        // A new ARGB_8888 bitmap starts transparent, so only the cover and the text show over the
        // background.
        val sticker = Bitmap.createBitmap(640, 1100, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(sticker)
        // Draws the cover 600 wide starting at x 20, which centers it in the 640-wide sticker.
        canvas.drawBitmap(cover, null, Rect(20, 0, 620, 900), null)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 56f; textAlign = Paint.Align.CENTER }
        // Draws the title as one unwrapped line, centered on x = 320 with its baseline at 1000,
        // below the cover. A null title draws nothing.
        canvas.drawText(product.title.orEmpty(), 320f, 1000f, paint)
        return sticker
    }

    /**
     * PNG ignores the quality value of 100. The file is returned so it can be passed straight into
     * uri.
     */
    private fun save(bitmap: Bitmap, file: File): File = file.apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }

    /**
     * The authority must match a FileProvider declared as packageName + ".files", and its paths
     * must include the cache's share folder.
     */
    private fun uri(context: Context, file: File) = FileProvider.getUriForFile(context, context.packageName + ".files", file)
}
