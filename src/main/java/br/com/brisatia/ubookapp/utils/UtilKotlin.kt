/*
 * Static helpers, callable from Java through @JvmStatic, that stack fragments, build catalog image
 * URLs sized by a bucketed screen density, draw a circular progress arc, map a product's catalog
 * type to a label or type check, and run a collapsible synopsis. The synopsis runs synopsisView,
 * then readMore from a pre-draw callback, then addShowMoreDots, then addColor. addColor stores the
 * collapsed, spanned text in the TextView tag so the "less" click can restore it. The shared more
 * and less strings are set by synopsisView before anything reads more.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.RadioImageTypeEnum
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.util.Logger
import java.util.Locale

class UtilKotlin {
    companion object {

        /**
         * Collapsed synopsis height in lines. lineMaxReadMore is the expanded maxLines and also
         * the mark onPreDraw uses to tell that the view is already expanded.
         */
        private const val lineReadMore = 4
        private const val lineMaxReadMore = 30
        /**
         * Assigned on every synopsisView call; reading more before the first call throws, as
         * lateinit requires.
         */
        private lateinit var more: String
        private lateinit var less: String

        /**
         * Add the given fragment in the Main Activity
         *
         * @param fragment Instance of fragment to be used
         * @param fm Main Activity Fragment Manager
         */
        @JvmStatic
        fun addFragment(fragment: Fragment?, fm: FragmentManager) {
            val transaction: FragmentTransaction
            // A null fragment is ignored and no transaction is begun.
            if (fragment != null) {
                transaction = fm.beginTransaction()
                // Throws if the manager has no primary navigation fragment. Capping that fragment
                // at STARTED takes it out of RESUMED while the new fragment is added on top of it
                // rather than replacing it.
                val currentFragment = fm.primaryNavigationFragment!!
                transaction.setMaxLifecycle(currentFragment, Lifecycle.State.STARTED)
                // Being on the back stack lets Back pop the new fragment; commitAllowingStateLoss
                // lets the commit run even after the activity state was saved.
                transaction.add(R.id.fragment_placeholder, fragment).addToBackStack(null).commitAllowingStateLoss()
            }
        }

        /**
         * Build the url/path to download the Radios Cover, Radios Thumbnail and Featured Thumbnail
         *
         * @param imageName Radio Illustration image name
         * @param type {@link RadioImageTypeEnum} Illustration Image Type
         * @param context Context of activity/application
         *
         * @return URL Image Path
         */
        @JvmStatic
        fun getRadioImageUrl(imageName: String?, type: String?, context: Context?): String {
            var imageWidth = 0f
            var imageHeight = 0f
            var catalogImageFolder = ""
            // A null context falls back to density 1, which is the path
            // getRadioImageUrlWhitDensityDefault takes.
            val density = context?.let { UtilKotlin.getDensity(it) } ?: 1f
            if (type != null) {
                // A null or unknown type leaves the size at 0x0 and the folder empty, so the URL
                // still builds with those values. Example: THUMBNAIL at density 2 gives 320x200.
                when (type) {
                    "COVER" -> {
                        // Covers are square: at density 3, 800 * 3 gives 2400x2400.
                        imageWidth = 800 * density
                        imageHeight = imageWidth
                        catalogImageFolder = RadioImageTypeEnum.COVER.value
                    }
                    "THUMBNAIL" -> {
                        imageWidth = 160 * density
                        imageHeight = 100 * density
                        catalogImageFolder = RadioImageTypeEnum.THUMBNAIL.value
                    }
                    "FEATURED_THUMBNAIL" -> {
                        imageWidth = 334 * density
                        imageHeight = 100 * density
                        catalogImageFolder = RadioImageTypeEnum.FEATURED_THUMBNAIL.value
                    }
                    else -> {
                    }
                }
            }
            val imgCatalogUrl = MarketplaceHelper.getMarketplaceMediaUrl()
            // toInt truncates, but every bucketed density is a whole number, so the products are
            // already exact.
            val width = imageWidth.toInt()
            val height = imageHeight.toInt()

            val imageUrl = "$imgCatalogUrl/catalog/$catalogImageFolder/${width}x$height/$imageName"
            Logger.v("[AppUtil : getRadioImageUrl] Image to download ($width" + "x" + "$height): $imageUrl")
            return imageUrl
        }

        /**
         * Always uses density 1, so a COVER request asks for 800x800.
         */
        @JvmStatic
        fun getRadioImageUrlWhitDensityDefault(imageName: String?, type: String): String {
            return getRadioImageUrl(imageName, type, null)
        }

        /**
         * Return density Device Screen, bucketed to 1, 2 or 3
         *
         * @param context Context of activity/application
         *
         * @return density screen
         */
        private fun getDensity(context: Context): Float {
            // Rounds down to the nearest bucket: 2.625 gives 2, 1.5 gives 1 and 0.75 gives 1. Only
            // 1, 2 or 3 is ever returned.
            val density = context.resources.displayMetrics.density
            return when {
                density >= 3.0f -> 3f
                density >= 2.0f -> 2f
                else -> 1f
            }
        }

        @JvmStatic
        fun paintCircleImage(imageView: ImageView, percent: Int, colorInt: Int, context: Context) {
            // Fixed 300x300 canvas. The oval inset of 10 on every side keeps the 20-px stroke,
            // centered on the oval's edge, inside the bitmap.
            val bm = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bm)
            val paint = Paint()
            // A percent of 0 is drawn as 2 so a short sliver stays visible.
            val percentRead = if (percent == 0) 2 else percent
            paint.color = Kite.color.get(colorInt)
            paint.strokeWidth = 20f
            val oval = RectF()
            paint.style = Paint.Style.STROKE
            oval.set(10f, 10f, 290f, 290f)
            // 270 degrees is the top of the circle, and the sweep runs clockwise: 50 percent
            // sweeps 180 degrees, ending at the bottom.
            canvas.drawArc(oval, 270F, (percentRead * 360f) / 100f, false, paint)
            paint.strokeWidth = 0f
            val bitmapDrawable = BitmapDrawable(context.resources, bm)
            // Set as the background, so any image source of the ImageView draws on top of the
            // ring.
            imageView.background = bitmapDrawable
        }

        @JvmStatic
        fun descriptionContextSecondType(product: Product): String {
            return descriptionProductContentTypeSecondEnum(product)
        }

        @JvmStatic
        fun isEbookType(product: Product?): Boolean {
            // Throws on a null product. The content type is upper-cased with the default locale
            // before it is compared with "EBOOK".
            return ProductHelper.getContentTypeFromCatalogType(product!!.catalogType).uppercase(Locale.getDefault())  == "EBOOK"
        }

        @JvmStatic
        fun isUPlayType(product: Product?): Boolean {
            return ProductHelper.getContentTypeFromCatalogType(product!!.catalogType).uppercase(Locale.getDefault()) == "UPLAY"
        }

        @JvmStatic
        fun isNewsstandType(product: Product?): Boolean {
            return ProductHelper.getContentTypeFromCatalogType(product!!.catalogType).uppercase(Locale.getDefault()) == "NEWSSTAND"
        }

        @JvmStatic
        fun descriptionProductContentTypeSecondEnum(product: Product): String {
            val contentType = product.catalogType
            // Matches catalogType exactly and case-sensitively; any other value, including an
            // upper-case one, gives an empty string.
            return when (contentType) {
                "podcast" -> Kite.string.get(R.string.description_product_content_type_podcasts)
                "newspaper", "magazine", "ebook-magazine", "ebook-newspaper" -> Kite.string.get(R.string.description_product_content_type_newsstand)
                "abridgment" -> Kite.string.get(R.string.description_product_content_type_abridgments)
                "book" -> Kite.string.get(R.string.description_product_content_type_audiobooks)
                "ebook" -> Kite.string.get(R.string.description_product_content_type_ebooks)
                "uplay" -> if (EnvironmentHelper.isBrisatiaGo() || EnvironmentHelper.isEstudaMais() || EnvironmentHelper.isMaisLeitura() || EnvironmentHelper.isRefuturiza()) {
                    Kite.string.get(R.string.description_product_content_type_audiobooks)
                } else {
                    // For uplay outside the listed environments, serieId 0 together with isSerie
                    // false gives documentaries. A serieId of 5, or isSerie true, gives series.
                    if (product.serieId == 0L && !product.isSerie) Kite.string.get(R.string.description_product_content_type_documentaries) else Kite.string.get(
                        R.string.description_product_content_type_series
                    )
                }
                else -> {
                    ""
                }
            }
        }

        /**
         * The view starts collapsed. The vReadMore click expands it only while maxLines still
         * equals lineReadMore, restoring the full plain value and showing the less control. The
         * less click collapses it back from the tag.
         */
        fun readMore(value: String, lineReadMore: Int, lineReadLess: Int, textViewValue: TextView, textViewReadLess: TextView, vReadMore: View, readMore: String) {
            val readMoreSuffix = " $readMore"
            textViewValue.maxLines = lineReadMore
            // Reads the view's Layout, so it must run after layout; synopsisView therefore calls
            // readMore from onPreDraw.
            addShowMoreDots(textViewValue, lineReadMore, readMore)
            vReadMore.setOnClickListener {
                if (textViewValue.getMaxLines() == lineReadMore) {
                    textViewValue.text=value
                    textViewValue.maxLines = lineReadLess
                    textViewReadLess.visibility = View.VISIBLE
                }
            }
            textViewReadLess.setOnClickListener {
                if (textViewValue.getMaxLines() != lineReadMore) {
                    // The tag holds the collapsed text that addShowMoreDots set through addColor.
                    textViewValue.text = textViewValue.tag.toString()
                    // Re-applying the spans recolors the trailing suffix of the restored tag text.
                    addColor(textViewValue, textViewValue.text.toString(), readMoreSuffix)
                    textViewValue.setMaxLines(lineReadMore)
                    textViewReadLess.visibility = View.INVISIBLE
                }
            }
            // INVISIBLE rather than GONE keeps the less control's space reserved.
            textViewReadLess.visibility = View.INVISIBLE
        }

        @JvmStatic
        fun synopsisView(tvChapterSynopsis: TextView, tvReadLess: TextView, synopsis: String, vReadMore: View) {
            ///More and VerMenos Text
            more = " " + Kite.string.get(R.string.viewMore)
            less = " " + Kite.string.get(R.string.viewLess)

            ///Synopsis
            var stringHtml = ""
            // On API 24 and above the compact mode is used. On both branches toString keeps only
            // the plain text and drops any HTML styling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stringHtml = Html.fromHtml(synopsis, Html.FROM_HTML_MODE_COMPACT).toString()
                tvChapterSynopsis.text = stringHtml
            } else {
                stringHtml = Html.fromHtml(synopsis).toString()
                tvChapterSynopsis.text = stringHtml
            }

            tvReadLess.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.readMoreColor))

            // Deferred to the first pre-draw so that lineCount and getLayout reflect the laid-out
            // text.
            tvChapterSynopsis.getViewTreeObserver().addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // Collapses only if the view is not already expanded and the text needs
                        // more than 4 lines. For example, 6 lines collapse, while 3 lines hide
                        // both controls.
                        if (tvChapterSynopsis.maxLines < lineMaxReadMore && tvChapterSynopsis.getLineCount() > lineReadMore) {
                            readMore(stringHtml, lineReadMore, lineMaxReadMore, tvChapterSynopsis,tvReadLess, vReadMore, more)
                        } else {
                            tvReadLess.visibility = View.INVISIBLE
                            vReadMore.visibility = View.INVISIBLE
                        }
                        // Removing the listener makes the check run once per synopsisView call
                        // instead of on every frame.
                        tvChapterSynopsis.getViewTreeObserver().removeOnPreDrawListener(this)
                        // Returning true lets the current frame draw.
                        return true
                    }
                }
            )
        }

        /**
         * Rebuilds the text from the layout's first lineReadMore lines, trims the last line, then
         * appends "..." and the suffix. The caller must ensure the view is laid out and has at
         * least lineReadMore lines.
         */
        fun addShowMoreDots(tvStringHolder: TextView, lineReadMore: Int, readMore: String) {
            val readMoreSuffix = " $readMore"
            var textReadMore = ""
            var x = 0

            while (x < lineReadMore) {
                val lineStart = tvStringHolder.getLayout().getLineStart(x)
                val lineEnd = tvStringHolder.getLayout().getLineEnd(x)

                val lineItem = tvStringHolder.getText().subSequence(lineStart, lineEnd)

                if (x < lineReadMore) {
                    if (x == lineReadMore - 1) {
                        // trimIndent drops the line's trailing line break and its leading
                        // indentation.
                        var resultString = lineItem.toString().trimIndent()
                        // Searches from index 2 for the first space. For "hello world" it stops at
                        // 5 and keeps "hello".
                        var reduceInd = 2
                        if (resultString.length > 2) {
                            // Cut the last line at the first space after its second character
                            while (resultString.length > reduceInd) {
                                if (resultString.substring(reduceInd, reduceInd + 1).equals(" ")) {
                                    break
                                }
                                reduceInd++
                            }
                        }
                        // If no space is found, reduceInd reaches the length and the last line is
                        // dropped. A line of two characters or fewer is dropped as well.
                        if (resultString != "" && resultString.length > reduceInd) {
                            resultString = resultString.substring(0, reduceInd)
                            textReadMore = textReadMore + resultString
                        }
                    } else {
                        textReadMore = textReadMore + lineItem
                    }
                }
                x++
            }
            // An empty result stays empty, with neither dots nor suffix.
            if (textReadMore.length > 0) {
                textReadMore += "..."
                textReadMore += readMoreSuffix
            }
            addColor(tvStringHolder, textReadMore, readMoreSuffix)
        }

        private fun addColor(tvStringHolder: TextView, textReadMore: String, readMoreSuffix: String) {
            val text = SpannableString(textReadMore)
            // Span offsets assume textReadMore ends with readMoreSuffix. The colored range starts
            // one character in, skipping the leading space.
            text.setSpan(null, textReadMore.length - readMoreSuffix.length + 1, textReadMore.length, 0)
            // For "abc... more" (length 11) with the suffix " more" (length 5), the color span
            // covers indices 7 to 11 ("more"). The size span covers 8 to 10, and a scale of 1.0
            // leaves the size unchanged.
            text.setSpan(RelativeSizeSpan(1.0f), textReadMore.length - readMoreSuffix.length + 2, textReadMore.length - 1, 0)
            val readMoreColorSpan = ForegroundColorSpan(Kite.color.get(Application.instance.appData.currentTheme.readMoreColor))
            text.setSpan(readMoreColorSpan, textReadMore.length - readMoreSuffix.length + 1, textReadMore.length, 0)
            tvStringHolder.movementMethod = LinkMovementMethod.getInstance()
            tvStringHolder.setText(text, TextView.BufferType.SPANNABLE)
            // Storing the spanned collapsed text here is what the less click in readMore reads
            // back.
            tvStringHolder.tag = tvStringHolder.text
        }

        @JvmStatic
        fun convertDpToPixel(density: Float, dp: Float): Float {
            // density is the scale factor of DisplayMetrics.density, not a dpi value. For
            // example, 10 dp at 2.0 gives 20 px.
            return dp * density
        }

        /**
         * Inverse of convertDpToPixel: 20 px at 2.0 gives 10 dp. A density of 0 yields an infinite
         * or NaN result under float division.
         */
        @JvmStatic
        fun convertPixelsToDp(density: Float, px: Float): Float {
            return px / density
        }

        @JvmStatic
        fun putAlphaImage(interval: Int): Float {
            // Opacity falls by 0.05 for each 100 of interval, from 1.0 below 100 down to 0.30 at
            // 1500 and above. Both 1000–1099 and 1100–1199 give 0.50, negative values give 1.0,
            // and 450 gives 0.80.
            return if (interval < 100) {
                1.0F
            } else if (interval < 200) {
                0.95F
            } else if (interval < 300) {
                0.90F
            } else if (interval < 400) {
                0.85F
            } else if (interval < 500) {
                0.80F
            } else if (interval < 600) {
                0.75F
            } else if (interval < 700) {
                0.70F
            } else if (interval < 800) {
                0.65F
            } else if (interval < 900) {
                0.60F
            } else if (interval < 1000) {
                0.55F
            } else if (interval < 1100) {
                0.50F
            } else if (interval < 1200) {
                0.50F
            } else if (interval < 1300) {
                0.45F
            } else if (interval < 1400) {
                0.40F
            } else if (interval < 1500) {
                0.35F
            } else {
                0.30F
            }
        }
    }
}
