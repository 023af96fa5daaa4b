/*
 * Shows a product's chapters as RecyclerView rows, one row per ProductDetailsDataItem in listData,
 * and handles each row's download, removal, player and purchase actions. onCreateViewHolder picks
 * a row layout from the product's content type. onBindViewHolder goes through chapterHolder, which
 * finds the matching download queue item and passes it to updateForState for the download icons,
 * handleText for the labels and cover, and handleSetOnClickListener for the start and stop
 * controls. ChapterViewHolder sets its tap handlers once, when it is created, and reads the row's
 * item through absoluteAdapterPosition at click time. Cancelling and removing downloads run in IO
 * coroutines, switch back to Main for UI work, and post EventBus events that report the new
 * download state.
 */
package br.com.brisatia.ubookapp.ui.product.details.adapters

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.listener.ProductDetailsAdapterListener
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target

import com.cioccarellia.kite.Kite
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.MyProductChapterRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.util.Logger

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * Every download, player, checkout and subscription call made here receives product,
 * myProductListId and the two reference screens. A null listData is treated as an empty list, and
 * product stays fixed for the adapter's lifetime, so every row uses the same layout.
 */
class ProductDetailsChapterListAdapter(
    private val context: Context,
    val product: Product,
    var listData: MutableList<ProductDetailsDataItem>?,
    val myProductListId: Long,
    val refScreen: ReferenceScreen?,
    val refScreenForSubscription: ReferenceScreen?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    /**
     * Notified through onClick after a chapter opens without preview, and through onLongClick for
     * long presses. While it is null, neither callback fires.
     */
    private var listener: ProductDetailsAdapterListener? = null
    /**
     * Becomes true once the last position is bound and is never reset to false.
     */
    private var isLastItem: Boolean = false
    /**
     * Refreshed from UIUtil on each bind of a row that has a chapter.
     */
    private var screenDensity: Float = 0f
    /**
     * A bare launch from this adapter runs on the main thread. The launch(Dispatchers.IO) calls
     * below replace the dispatcher for their own block.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    fun setListener(listener: ProductDetailsAdapterListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The viewType argument is not consulted. "ebook", "audiobook", "newsstand" and
        // "abridgment" share the plain chapter layout, "uplay" uses the image layout, and any
        // other content type falls through to the podcast layout.
        val layout : View = when (ProductHelper.getContentTypeFromCatalogType(product.catalogType)) {
            "ebook" -> {
                LayoutInflater.from(parent.context).inflate(getLayoutForChapter(), parent, false)
            }
            "audiobook" -> {
                LayoutInflater.from(parent.context).inflate(getLayoutForChapter(), parent, false)
            }
            "newsstand" -> {
                LayoutInflater.from(parent.context).inflate(getLayoutForChapter(), parent, false)
            }
            "abridgment" -> {
                LayoutInflater.from(parent.context).inflate(getLayoutForChapter(), parent, false)
            }
            "uplay" -> {
                LayoutInflater.from(parent.context).inflate(getLayoutForChapterImage(), parent, false)
            }
            else -> LayoutInflater.from(parent.context).inflate(getLayoutForChapterPodcast(), parent, false)
        }

        return ChapterViewHolder(layout)
    }
    /**
     * Together with screenTypeForAnalytics, this forms the ReferenceScreen passed to checkout when
     * a podcast cover is tapped.
     */
    val screenNameForAnalytics: String
        get() = "Product Details Chapter List"

    val screenTypeForAnalytics: String
        get() = "Product Details Chapter List"

    /**
     * A null listData reports 0 rows, so RecyclerView never calls onBindViewHolder on it.
     */
    override fun getItemCount(): Int {
        return if (this.listData != null) this.listData!!.size else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Logger.d("[ProductDetailsChapterListAdapter : onBindViewHolder] Position: $position")
        this.chapterHolder(holder as ChapterViewHolder, position)

        // For example, with 10 items, binding position 9 sets isLastItem.
        if (position == this.itemCount - 1) {
            isLastItem = true
        }
    }

    /**
     * CustomerHelper decides whether the chapter opens as a preview. The listener hears about the
     * click only when full content is opened, so a preview open is not reported. The cover tap
     * handler calls this method.
     */
    private fun openPlayerProduct(v: View, position: Int, chapter: ProductChapter?) {
        val needUsePreview = CustomerHelper.needUsePreview(product, chapter)
        AppUtil.openProduct(
            context, product, position,
            chapter, needUsePreview, myProductListId, true, "Chapter",
            ReferenceAction("chapter", "chapter"),
            refScreen,
            null, ReferenceAction("product-chapter", "pricing-page"),
            refScreenForSubscription, null
        )

        if (this.listener != null) {
            if (!needUsePreview) {
                this.listener!!.onClick(v, position)
            }
        }
    }

    /**
     * When the row's item has no chapter, nothing is rebound, and the recycled holder keeps the
     * state of whatever row it showed before.
     */
    private fun chapterHolder(viewHolder: ChapterViewHolder, position: Int) {
        val chapter = listData?.get(position)?.chapter
        if (chapter != null) {

            // The first lookup uses chapter id 0, which is the product-level queue item. That
            // item's state is kept only while it is working on this very chapter and is not
            // DOWNLOADED_PARTIAL. For example, if the product item has currentSubItemId 42 and is
            // DOWNLOADING, row 42 uses it, while row 43 falls back to its own per-chapter item.
            var downloadQueue = DownloadQueueSystemService.getByCatalogItem(
                product.catalogId,
                product.catalogType,
                0,
                myProductListId,
                product.engine
            )

            if (downloadQueue.currentSubItemId != chapter.chapterId
                || downloadQueue.state == DownloadStateEnum.DOWNLOADED_PARTIAL
            ) {
                downloadQueue = DownloadQueueSystemService.getByCatalogItem(
                    product.catalogId,
                    product.catalogType,
                    chapter.chapterId,
                    myProductListId,
                    product.engine
                )
            }

            // updateForState sets which download control is visible before handleText writes the
            // info label and progress ring. Listeners are set again on every bind because holders
            // are reused for other chapters.
            updateForState(downloadQueue, chapter, viewHolder)
            handleText(chapter, viewHolder, downloadQueue)
            handleSetOnClickListener(chapter, viewHolder)
            hideLastView(viewHolder, position)
            screenDensity = UIUtil.getScreenDensity(context)
        }
    }

    /**
     * Only the row at position 0 hides viewImage. Other rows show it, as a recycled holder may
     * have hidden it for row 0.
     */
    private fun hideLastView(viewHolder: ChapterViewHolder, position: Int) {
        if (position == 0) {
            viewHolder.viewImage?.visibility = View.INVISIBLE
        } else {
            viewHolder.viewImage?.visibility = View.VISIBLE
        }
    }
    /**
     * When downloads are allowed, the add button starts a download and the stop control cancels
     * the queue item found at bind time. Otherwise the add button opens subscription only if the
     * environment flag allows it, and clStopDownload gets no listener in that branch.
     */
    private fun handleSetOnClickListener(
        chapter: ProductChapter,
        viewHolder: ChapterViewHolder
    ) {

        fun handleStartDownloadClick() {
            startProductDownload(chapter)
        }

        fun handleStopDownloadClick(
            download: DownloadQueueItem,
            viewHolder: ChapterViewHolder
        ): View.OnClickListener = View.OnClickListener {
            // The cancel runs off the main thread. stopDownloadChapter then returns to Main for
            // the view changes.
            launch(Dispatchers.IO) {
                stopDownloadChapter(download, viewHolder)
            }
        }

        if (CustomerSystemService.canDownloadProduct(product).canDownload) {

            // This item is captured when the row is bound, so a later stop tap cancels this exact
            // item rather than looking one up again.
            val downloadQueue = DownloadQueueSystemService.getByCatalogItem(
                product.catalogId,
                product.catalogType,
                chapter.chapterId,
                myProductListId,
                product.engine
            )

            viewHolder.btAddToQueue?.setOnClickListener { handleStartDownloadClick() }

            viewHolder.clStopDownload?.let {
                it.setOnClickListener(handleStopDownloadClick(downloadQueue, viewHolder))
            }
        } else {
            viewHolder.btAddToQueue?.setOnClickListener {
                if(EnvironmentUtil.showSubscriptionIfCannotDownloadProduct()) {
                    AppUtil.goToSubscription(
                        context, product, ReferenceAction(
                            "product-chapter", "pricing-page"
                        ), refScreenForSubscription
                    )
                }
            }
        }
    }

    /**
     * The download is cancelled before the UI is switched back to the add button. The view updates
     * must happen on Main, which is why withContext is used.
     */
    private suspend fun stopDownloadChapter(downloadQueue: DownloadQueueItem, holder: ChapterViewHolder) {
        DownloadSystemService.cancelDownload(context, downloadQueue)
        withContext(Dispatchers.Main) {
            showDownloadCancelled(holder, downloadQueue)
        }
    }

    /**
     * Posts NOT_ON_QUEUE so other subscribers update their own state for this catalog item. The
     * toast uses the Application instance rather than the adapter's context.
     */
    private fun showDownloadCancelled(holder: ChapterViewHolder, queueItem: DownloadQueueItem) {
        holder.clStopDownload?.visibility = View.GONE
        holder.btAddToQueue?.visibility = View.VISIBLE

        EventBus.getDefault()
            .post(EventDownloadQueueItemStateChangedByCatalogId(DownloadStateEnum.NOT_ON_QUEUE, queueItem))

        Toast.makeText(
            Application.instance,
            Kite.string.get(R.string.favorite_download_cancelled),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * A null chapter does nothing. "Details" and the reference actions are passed through as the
     * origin of the download.
     */
    private fun startProductDownload(chapter: ProductChapter?) {
        if (chapter == null) {
            return
        }

        DownloadSystemService.download(
            context, product, chapter.chapterId, "Details", myProductListId,
            ReferenceAction("chapter", "chapter"), refScreen, null, ReferenceAction(
                "product-chapter", "pricing-page"
            ), refScreenForSubscription
        )
    }

    /**
     * When the user is not logged in, cannot access the product, has no queue item, or the item is
     * NOT_ON_QUEUE, the local MyProductChapter record decides: a downloaded record shows the
     * success icon, otherwise the add button appears. If the queue item exists, ON_QUEUE,
     * DOWNLOADING and PROCESSING show the stop control, DOWNLOADED shows the success icon, and
     * ERROR shows the add button again so the user can retry. Any other state leaves the
     * visibilities as the previous bind left them.
     */
    private fun updateForState(
        downloadQueueItem: DownloadQueueItem?,
        chapter: ProductChapter?,
        holder: ChapterViewHolder?
    ) {
        if (chapter != null && holder != null) {
            // The null check on the queue item sits in this same condition, so the else branch can
            // read its state without a null check.
            if (!CustomerHelper.isLogged() || !CustomerSystemService.canAccessProduct(product).canAccess
                || downloadQueueItem == null || downloadQueueItem.state == DownloadStateEnum.NOT_ON_QUEUE
            ) {
                hideAllViews(holder)
                val myProductChapter = MyProductChapterRepository.findByChapterId(
                    chapter.chapterId
                )

                if (myProductChapter != null && myProductChapter.downloaded) {
                    holder.ivDownloadSuccess?.visibility = View.VISIBLE
                } else {
                    holder.btAddToQueue?.visibility = View.VISIBLE
                }
            } else {
                when (downloadQueueItem.state) {
                    DownloadStateEnum.ON_QUEUE, DownloadStateEnum.DOWNLOADING,
                    DownloadStateEnum.PROCESSING -> {
                        hideAllViews(holder)
                        holder.clStopDownload?.visibility = View.VISIBLE
                    }

                    DownloadStateEnum.DOWNLOADED -> {
                        hideAllViews(holder)
                        holder.ivDownloadSuccess?.visibility = View.VISIBLE
                    }

                    DownloadStateEnum.ERROR -> {
                        hideAllViews(holder)
                        holder.btAddToQueue?.visibility = View.VISIBLE
                    }

                    else -> {
                    }
                }
            }

            // This check runs last, so it hides every download control whatever the state branches
            // chose.
            if (AppUtil.hideDownloadOption(product)) {
                hideAllViews(holder)
            }
        }
    }

    /**
     * INVISIBLE keeps each control's space in the layout, so the title and labels do not shift
     * when the control changes.
     */
    private fun hideAllViews(holder: ChapterViewHolder) {
        holder.btAddToQueue?.visibility = View.INVISIBLE
        holder.clStopDownload?.visibility = View.INVISIBLE
        holder.ivDownloadSuccess?.visibility = View.INVISIBLE
    }

    /**
     * Fills the title, date, synopsis, cover and info label. When a state is given, it can also
     * end early with a state message in place of the duration.
     */
    private fun handleText(
        chapter: ProductChapter, holder: ChapterViewHolder, state: DownloadQueueItem?
    ) {

        holder.tvChapterTitle?.text = chapter.title
        holder.tvChapterTitle?.contentDescription = chapter.title

        // The short date pattern comes from the device locale. Widening each run of "y" to "yyyy"
        // turns a pattern like M/d/yy into M/d/yyyy. A DateFormat that is not a SimpleDateFormat,
        // or a chapter without a date, leaves the date label untouched.
        val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
        if (dateFormat is SimpleDateFormat && chapter.pubDate != null) {
            // show the year with four digits
            dateFormat.applyPattern(dateFormat.toPattern().replace(Regex("y+"), "yyyy"))
            dateFormat.format(chapter.pubDate)

            holder.tvChapterDate?.text = dateFormat.format(chapter.pubDate)
        }

        // The title colour is read from the current theme on each bind, so a theme change shows on
        // the next bind.
        holder.tvChapterTitle?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.productDetailsChapterTextColor))

        //handle synopsis
        if (chapter.synopsis != null && chapter.synopsis.isNotEmpty()) {
            // The synopsis is rendered as HTML. On API 24 and above, FROM_HTML_MODE_LEGACY is
            // used, and older versions use the single-argument fromHtml.
            holder.tvChapterSynopsis?.visibility = View.VISIBLE
            holder.tvReadLess?.visibility = View.INVISIBLE

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tvChapterSynopsis?.text = Html.fromHtml(
                    chapter.synopsis,
                    Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                holder.tvChapterSynopsis?.text = Html.fromHtml(chapter.synopsis)
            }
        } else {
            // A row without a synopsis hides both the synopsis and the read-less label and sets
            // the title back to the normal typeface.
            holder.tvChapterSynopsis?.visibility = View.GONE
            holder.tvReadLess?.visibility = View.INVISIBLE
            holder.tvChapterTitle?.let {
                val typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                it.typeface = typeface
            }
        }

        //handle cover image
        if (chapter.coverImage != null && chapter.coverImage.isNotEmpty()) {
            // A cover is shown with the overlay play icon, and the stand-alone play icon is
            // hidden.
            holder.ivChapterCover?.visibility = View.VISIBLE
            holder.ivChapterCoverPlay?.visibility = View.VISIBLE
            holder.ivChapterCoverPlayWithoutImage?.visibility = View.GONE

            val imageUrl: String
            val resizedImage: Int
            val placeHolderRes: Int
            // Podcast covers are square: only a width is sent to the URL builder, and the view is
            // sized 80 by 80 dp. Other types send both width and height and get an 80 by 120 dp
            // view, a 2:3 portrait shape.
            if (product.catalogType == "podcast") {
                resizedImage = Kite.dimension.get(R.dimen.cover_square_image_size2).toInt()
                imageUrl = AppUtil.getImageUrlFromNameAndSize(
                    product.catalogId,
                    product.catalogType,
                    chapter.coverImage,
                    resizedImage
                )

                // The existing params object is changed in place. Only width and height are
                // touched, and each is converted from dp to pixels for the device.
                val layoutParams = holder.ivChapterCover?.layoutParams
                layoutParams?.apply {
                    width = UIUtil.convertDpToPixel(context, 80f).toInt()
                }
                layoutParams?.apply {
                    height = UIUtil.convertDpToPixel(context, 80f).toInt()
                }

                placeHolderRes = R.drawable.ic_product_podcast_placeholder

                holder.ivChapterCover?.let {
                    val imageLoader = SingletonImageLoader.get(it.context)
                    val request = ImageRequest.Builder(it.context)
                        .data(imageUrl)
                        .target(it)
                        .apply{
                            error(UIUtil.drawableColorChange(R.drawable.ic_product_podcast_placeholder, R.color.grey_800))
                            placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_podcast_placeholder, R.color.grey_800))
                        }
                        .build()
                    imageLoader.enqueue(request)
                }

            } else {
                resizedImage = Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt()
                val resizedImageHeight =
                    Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt()
                imageUrl = AppUtil.getImageUrlFromNameAndSize(
                    product.catalogId,
                    product.catalogType,
                    chapter.coverImage,
                    resizedImage,
                    resizedImageHeight
                )

                val layoutParams = holder.ivChapterCover?.layoutParams
                layoutParams?.apply{
                    width = UIUtil.convertDpToPixel(context, 80f).toInt()
                }
                layoutParams?.apply{
                    height = UIUtil.convertDpToPixel(context, 120f).toInt()
                }

                placeHolderRes = R.drawable.ic_product_placeholder
            }

            // Every cover branch reaches this request. It loads imageUrl into the cover and uses
            // placeHolderRes, tinted grey_800, both while loading and on error.
            holder.ivChapterCover?.let {
                val imageLoader = SingletonImageLoader.get(it.context)
                val request = ImageRequest.Builder(it.context)
                    .data(imageUrl)
                    .target(it)
                    .apply{
                        error(UIUtil.drawableColorChange(placeHolderRes, R.color.grey_800))
                        placeholder(UIUtil.drawableColorChange(placeHolderRes, R.color.grey_800))
                    }
                    .build()
                imageLoader.enqueue(request)
            }
        } else {
            // Without a cover, the image and its overlay are removed from the layout, and the play
            // icon that works without an image is shown.
            holder.ivChapterCover?.visibility = View.GONE
            holder.ivChapterCoverPlay?.visibility = View.GONE
            holder.ivChapterCoverPlayWithoutImage?.visibility = View.VISIBLE
        }

        // The !! requires every row layout to contain btStopDownload. The ring is painted with a
        // fixed value on each bind, and the DOWNLOADING branch below repaints it with
        // state.progress.
        UtilKotlin.paintCircleImage(
            holder.btStopDownload!!, 2,
            R.color.grey_600, context
        )

        // In queue, processing and error states the info label shows the state's text; while
        // downloading it keeps its current text. The duration below is never written: every early
        // return here also skips the duration branch.
        if (state != null) {
            if (state.state == DownloadStateEnum.ON_QUEUE) {
                // A queued item says it is waiting for Wi-Fi unless the setting allows downloads
                // on any network.
                if (Utils.canDownloadOnAnyNetwork()) {
                    holder.tvChapterInfo?.setText(R.string.my_product_chapter_state_type_on_queue)
                } else {
                    holder.tvChapterInfo?.setText(R.string.waiting_for_wifi)
                }
                return
            } else if (state.state == DownloadStateEnum.PROCESSING) {
                holder.tvChapterInfo?.setText(R.string.my_product_chapter_state_type_download_initializing)
                return
            } else if (state.state == DownloadStateEnum.DOWNLOADING) {
                UtilKotlin.paintCircleImage(
                    holder.btStopDownload, state.progress,
                    R.color.grey_600, context
                )
                return
            } else if (state.state == DownloadStateEnum.ERROR) {
                // A null errorMessage is formatted into the error string as an empty string.
                holder.tvChapterInfo?.text = Kite.string.get(R.string.my_product_chapter_state_type_error, state.errorMessage ?: "")
                return
            }
        }

        // Podcasts with a publication date format the duration through UIUtil. Other chapters use
        // the clock format, which takes milliseconds, so seconds are multiplied by 1000: for
        // example, 3725 s becomes 3725000 ms. A duration of 0 or less hides the label while
        // keeping its space.
        if (ProductHelper.isPodcastType(product) && chapter.pubDate != null) {
            if (chapter.duration > 0) {
                val pubDate = chapter.pubDate

                val dateFormat2 = DateFormat.getDateInstance(DateFormat.LONG)
                dateFormat2.format(pubDate)

                val format = UIUtil.getFormattedDuration(chapter.duration)

                holder.tvChapterInfo?.text = format

                holder.tvChapterInfo?.visibility = View.VISIBLE
            } else {
                holder.tvChapterInfo?.visibility = View.INVISIBLE
            }
        } else {
            if (chapter.duration > 0) {
                val format = AppUtil.toClockTimestampInSecondsFormatHourMinute(
                    chapter.duration * 1000
                )
                holder.tvChapterInfo?.text = format
                holder.tvChapterInfo?.visibility = View.VISIBLE
            } else {
                holder.tvChapterInfo?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Opened by tapping the success icon. Only the confirm choice has an action, which runs
     * removeFiles. Declining only closes the dialog.
     */
    private fun showRemoveFilesDialog(productDetailsDataItem: ProductDetailsDataItem?) {
        UIUtil.showDoubleChoiceAlertSimpleWithoutMessage(
            context,
            Kite.string.get(R.string.remove_this_download),
            Kite.string.get(R.string.confirm_remove),
            Kite.string.get(R.string.remove),
            Kite.string.get(R.string.dont_remove),
            { removeFiles(productDetailsDataItem) }
        )
    }

    /**
     * A null item does nothing, and the !! requires the item to carry a chapter. The queue item is
     * looked up on the calling thread before the coroutine starts, and the progress dialog covers
     * the background work.
     */
    private fun removeFiles(productDetailsDataItem: ProductDetailsDataItem?) {
        if (productDetailsDataItem != null) {
            val queueItem = DownloadQueueSystemService.getByCatalogItem(
                product.catalogId,
                product.catalogType,
                productDetailsDataItem.chapter!!.chapterId,
                myProductListId,
                product.engine
            )

            UIUtil.showProgressDialog(
                context, Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.dialog_progress_processing), false
            )

            launch(Dispatchers.IO) {
                // Playback of this chapter is stopped before its files are removed.
                PlayerSystemService.stopIfListenChapter(
                    product.catalogType,
                    product.catalogId,
                    productDetailsDataItem.chapter!!.chapterId
                )

                MyProductSystemService.removeFilesByProductAndChapter(
                    product,
                    productDetailsDataItem.chapter
                )

                // Two events go out. The first marks this chapter NOT_ON_QUEUE, and the second
                // re-reads the product-level item, with chapter 0 and list 0, and reports its
                // current state, so listeners keyed by catalog id also refresh.
                EventBus.getDefault().post(
                    EventDownloadQueueItemStateChangedByCatalogIdAndChapterId(
                        DownloadStateEnum.NOT_ON_QUEUE, queueItem
                    )
                )

                val productQueueItem = DownloadQueueSystemService.getByCatalogItem(
                    queueItem.itemId,
                    queueItem.itemType, 0, 0, queueItem.engine
                )
                EventBus.getDefault().post(
                    EventDownloadQueueItemStateChangedByCatalogId(
                        productQueueItem.state,
                        productQueueItem
                    )
                )

                // The progress dialog is a UI call, so it is dismissed on Main once the removal
                // and the events are done.
                withContext(Dispatchers.Main) {
                    UIUtil.hideProgressDialog()
                }
            }
        }
    }

    /**
     * An inner class, so its handlers can read listData, product and listener. Each view comes
     * from findViewById and is null when the inflated layout lacks that id, which is why call
     * sites use ?. and layouts can differ. Handlers are set once, in init.
     */
    inner class ChapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvChapterDate = itemView.findViewById<TextView>(R.id.tvChapterDate)
        val tvChapterTitle = itemView.findViewById<TextView>(R.id.tvChapterTitle)
        val tvChapterInfo = itemView.findViewById<TextView>(R.id.tvChapterInfo)
        val btAddToQueue = itemView.findViewById<ImageView>(R.id.btAddToQueue)
        val btStopDownload = itemView.findViewById<ImageView>(R.id.btStopDownload)
        val clStopDownload = itemView.findViewById<ConstraintLayout>(R.id.clStopDownload)

        val ivDownloadSuccess = itemView.findViewById<ImageView>(R.id.ivDownloadSuccess)

        val tvChapterSynopsis = itemView.findViewById<TextView>(R.id.tvChapterSynopsis)
        val tvReadLess = itemView.findViewById<TextView>(R.id.tvReadLess)

        var ivChapterCover = itemView.findViewById<ImageView>(R.id.ivChapterCover)
        val ivChapterCoverPlay = itemView.findViewById<ImageView>(R.id.ivChapterCoverPlay)
        val ivChapterCoverPlayWithoutImage =
            itemView.findViewById<ImageView>(R.id.ivChapterCoverPlayWithoutImage)

        val viewImage = itemView.findViewById<View>(R.id.viewImage)

        init {

            // Spoken labels for the download and stop icons, taken from string resources.
            btAddToQueue?.contentDescription = Kite.string.get(R.string.accessibility_button_download)
            btStopDownload?.contentDescription = Kite.string.get(R.string.accessibility_button_Stop_download)

            // Tapping the success icon offers to delete that chapter's downloaded files.
            ivDownloadSuccess?.setOnClickListener {
                if (listData != null) {
                    // absoluteAdapterPosition is checked against the list's indices before use, as
                    // it is NO_POSITION while the list changes.
                    if (absoluteAdapterPosition in listData!!.indices) {
                        showRemoveFilesDialog(listData!![absoluteAdapterPosition])
                    }
                }
            }

            // For podcasts, a chapter the user cannot access goes to checkout, but only when the
            // product has a main subscription plan id above 0. Non-podcast covers open the player
            // only when access is granted. Without an adapter position the tap is ignored.
            ivChapterCover?.setOnClickListener { view: View? ->
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if (ProductHelper.isPodcastType(product)) {
                    if (listData != null) {
                        if (!CustomerSystemService.canAccessProductChapter(
                                product, listData!![absoluteAdapterPosition].chapter
                            ).canAccess
                        ) {
                            if (product.mainSubscriptionPlanId > 0) {

                                // With a null title, this label becomes "Produto ()".
                                val productAnalytics =
                                    "Produto (" + (product.title ?: "") + ')'

                                AppUtil.gotoCheckoutByPlan(
                                    context, product.mainSubscriptionPlanId,
                                    ReferenceAction(
                                        "product",
                                        productAnalytics
                                    ), refScreen,
                                    ReferenceAction("product-cta", "pricing-page"),
                                    ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics)
                                )
                            }
                        } else {
                            // The click lambda receives the tapped cover view, which is forwarded
                            // so the listener knows which view was clicked.
                            openPlayerProduct(view!!, absoluteAdapterPosition, listData!![absoluteAdapterPosition].chapter)
                        }
                    }
                } else {
                    // Non-podcast covers check access to the product only, not to the individual
                    // chapter.
                    if (CustomerSystemService.canAccessProduct(product).canAccess) {
                        if (listData != null) {
                            openPlayerProduct(view!!, absoluteAdapterPosition, listData!![absoluteAdapterPosition].chapter)
                        }
                    }
                }
            }

            // The row tap has three paths. Podcasts go to processProductPodcastAction. UPlay is
            // checked for a license denial, then opens either the player or
            // processProductUplayAction. Every other type needs product access and then opens the
            // chapter.
            itemView.setOnClickListener { view ->
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if (listData != null) {
                    if (ProductHelper.isPodcastType(product)) {
                        AppUtil.processProductPodcastAction(
                            context, product,
                            listData!![absoluteAdapterPosition].chapter, refScreen, null, myProductListId, absoluteAdapterPosition
                        )
                    } else if (UtilKotlin.isUPlayType(product)) {

                        // Only logs the denial. No dialog is shown on this path, and the returned
                        // lambda is not invoked.
                        fun  handleDeniedAccess(): () -> Unit {
                            Logger.d("[ProductDetailsChapterListAdapter: showDeniedAccessDialog] User don`t have access to the product")

                            return {}
                        }

                        // The license match is consulted only when the environment enables the
                        // denied-access dialog, and it is given an empty list.
                        if (EnvironmentUtil.showDeniedAccessDialog() && !CustomerSystemService.matchWithLicenses(product.catalogId, ArrayList())) {
                            handleDeniedAccess()
                        } else if (listData!![absoluteAdapterPosition].chapter?.synopsis
                            == "" && listData!![absoluteAdapterPosition].chapter?.coverImage == ""
                        ) {
                            // A UPlay chapter with an empty synopsis and an empty cover opens the
                            // player directly, but only with product access. Other UPlay chapters
                            // go through processProductUplayAction.
                            if (CustomerSystemService.canAccessProduct(product).canAccess) {
                                openPlayerProduct(view, absoluteAdapterPosition, listData!![absoluteAdapterPosition].chapter)
                            }
                        } else {
                            AppUtil.processProductUplayAction(
                                context,
                                product,
                                listData!![absoluteAdapterPosition].chapter,
                                refScreen,
                                null,
                                myProductListId,
                                absoluteAdapterPosition
                            )
                        }
                    } else {

                        // Opens the subscription screen with the product-chapter reference. The
                        // returned empty lambda is discarded by the caller.
                        fun handleGoToSubscription(): () -> Unit {
                            AppUtil.goToSubscription(
                                context, product, ReferenceAction(
                                    "product-chapter", "pricing-page"
                                ), refScreenForSubscription
                            )

                            return {}
                        }

                        // Without access, the tap either only logs, when the dialog flag is set,
                        // or goes to subscription, when the other flag is set. Either way, nothing
                        // opens.
                        if (!CustomerSystemService.canAccessProduct(product).canAccess) {
                            if (EnvironmentUtil.showDeniedAccessDialog()) {
                                Logger.d("[ProductDetailsChapterListAdapter: showDeniedAccessDialog] User don`t have access to the product")
                            } else if (EnvironmentUtil.showSubscriptionIfCannotAccessProduct()) {
                                handleGoToSubscription()
                            }
                            return@setOnClickListener
                        }

                        // Same flow as openPlayerProduct, except for the reference action label,
                        // and the listener is notified only for non-preview opens.
                        val needUsePreview = CustomerHelper.needUsePreview(product, listData!![absoluteAdapterPosition].chapter)
                        AppUtil.openProduct(
                            context, product, absoluteAdapterPosition,
                            listData!![absoluteAdapterPosition].chapter, needUsePreview, myProductListId, true, "Chapter",
                            ReferenceAction("chapter", "capítulo"),
                            refScreen,
                            null, ReferenceAction("product-chapter", "pricing-page"),
                            refScreenForSubscription, null
                        )

                        if (listener != null) {
                            if (!needUsePreview) {
                                listener!!.onClick(view, absoluteAdapterPosition)
                            }
                        }
                    }
                }
            }

            // A long press is consumed only when a listener exists and the position is valid.
            // Returning false lets the system handle the press.
            itemView.setOnLongClickListener { view ->
                if (listener != null) {
                    val position = absoluteAdapterPosition

                    if (position == RecyclerView.NO_POSITION) {
                        return@setOnLongClickListener false
                    }

                    listener!!.onLongClick(
                        view, position
                    )
                    return@setOnLongClickListener true
                }
                false
            }
        }
    }

    /**
     * Plain chapter row, inflated for the ebook, audiobook, newsstand and abridgment content
     * types.
     */
    private fun getLayoutForChapter(): Int {
        return R.layout.list_item_product_details_chapter
    }

    /**
     * Image row, used only for "uplay".
     */
    private fun getLayoutForChapterImage(): Int {
        return R.layout.list_item_product_details_chapter_image
    }

    /**
     * Podcast row, the fallback for any content type not named in onCreateViewHolder.
     */
    private fun getLayoutForChapterPodcast(): Int {
        return R.layout.list_item_product_details_chapter_podcast
    }
}
