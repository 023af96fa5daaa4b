/*
 * Binds a list of product chapters into RecyclerView rows, each showing a title, a duration and
 * date line, an optional HTML synopsis, an optional rounded cover image and one download control.
 * onBindViewHolder fills the text and the cover, then in both cover branches calls chapterHolder.
 * chapterHolder looks up the chapter's download queue item once and passes it to updateForState,
 * which picks the visible control, and to handleText, which rewrites the title and info line.
 * Because handleText runs after onBindViewHolder, its info text replaces the first one. Open
 * getters let a subclass change the row layout and colors, and row taps reach listener, with
 * podcast taps gated by an access check.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.listener.ChapterListListener
import br.com.brisatia.ubookapp.listener.DownloadSystemServiceDownloadListener
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target
import coil3.request.transformations
import coil3.transform.RoundedCornersTransformation

import com.cioccarellia.kite.Kite
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.MyProductChapterRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService

import java.text.DateFormat

/**
 * Adapter for one product's chapters, where listId and engine scope every download queue lookup,
 * and the five reference values are only passed on to the download call. context is
 * force-unwrapped when a cover radius is read, when progress is painted and when a button is
 * tapped, so those paths expect it to be non-null.
 */
open class ChapterListAdapter(
    protected open val context: Context?,
    private val product: Product,
    private val productChapterList: ArrayList<ProductChapter>?,
    private val listId: Long,
    private val refAction: ReferenceAction?,
    private val refScreen: ReferenceScreen?,
    private val refSearch: ReferenceSearch?,
    private val refActionForSubscription: ReferenceAction?,
    private val refScreenForSubscription: ReferenceScreen?

) : RecyclerView.Adapter<ChapterListAdapter.ViewHolder>() {

    /**
     * Receives row clicks and long clicks. While it is null, the safe calls drop taps silently,
     * although a long press on an accessible row still returns true.
     */
    var listener: ChapterListListener? = null

    override fun getItemCount(): Int {
        // A null list counts as empty, so no rows are created and onBindViewHolder never has to
        // index into it.
        return productChapterList?.size ?: 0
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ChapterListAdapter.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. Any layout from
        // getItemLayout should carry the ids the ViewHolder looks up, since a missing id leaves
        // that field null and every safe call on it is skipped.
        val view: View = LayoutInflater.from(parent.context)
            .inflate(getItemLayout(), parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This is non-null here, because getItemCount returns zero rows when the list is null.
        val productChapter: ProductChapter = productChapterList!![position]

        with(holder) {
            tvChapterTitle?.text = productChapter.title


            // The duration is scaled by 1000 before formatting, so a duration of 90 reaches the
            // helper as 90000.
            var durationStr =
                AppUtil.toClockTimestampInSecondsFormatHourMinute(productChapter.duration*1000)



            tvChapterInfo?.let {
                // A missing pubDate gives an empty date part instead of dropping the line. The
                // date uses the device locale's long style.
                var dataTime: String = productChapter.pubDate?.let { DateFormat.getDateInstance(DateFormat.LONG).format(it) } ?: ""


                // This text is provisional, because chapterHolder later runs handleText, which
                // overwrites this line or hides it.
                it.text = String.format(
                   Kite.string.get(R.string.duration_composite), durationStr,
                    dataTime
                )
            }

            // A null or empty synopsis uses GONE, so the row closes the gap. Visibility is set on
            // every bind because a reused holder may carry the previous row's state.
            if(productChapter.synopsis != null && productChapter.synopsis!!.isNotEmpty()){
                tvChapterSynopsis?.visibility = View.VISIBLE
                tvChapterSynopsis?.let{
                    // The flags overload of Html.fromHtml exists from API 24 (N). Older devices
                    // use the single-argument form.
                    it.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(productChapter.synopsis, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        Html.fromHtml(productChapter.synopsis)
                    }
                }
            } else {
                tvChapterSynopsis?.visibility = View.GONE
            }


           // The cover shows only for a non-empty coverImage name. Both branches set visibility
           // explicitly so that a recycled holder does not keep a stale cover slot.
           if(productChapter.coverImage != null && productChapter.coverImage!!.isNotEmpty()){


               ivChapterCover?.visibility = View.VISIBLE

               var imageUrl :String? = null
               var radius: Int = 0

               // Podcast covers are square and request one size. Other products use a rectangle
               // with separate width and height. Each kind also gets its own corner radius.
               if (ProductHelper.isPodcastType(product)){
                   val height = Kite.dimension.get(R.dimen.cover_square_image_size).toInt()
                   // The URL asks for the full square size even on phones, where the view below is
                   // drawn at half that size.
                   imageUrl = AppUtil.getImageUrlFromNameAndSize(
                       product.catalogId,
                       product.catalogType,
                       productChapter.coverImage, height
                   )

                   radius =  context!!.resources.getDimensionPixelOffset(R.dimen.chapter_cover_image_rounded_corner_for_podcast)

                   var layoutParams = ivChapterCover?.layoutParams
                   // Tablets get the full dimension and phones half of it. For example, a 101 px
                   // dimension becomes 50 px on a phone, because integer division drops the
                   // remainder.
                   if(Application.instance.appData.isTablet){
                       layoutParams?.height = Kite.dimension.get(R.dimen.cover_square_image_size).toInt()
                       layoutParams?.width = Kite.dimension.get(R.dimen.cover_square_image_size).toInt()

                       ivChapterCover?.layoutParams = layoutParams
                   } else {
                       layoutParams?.height = Kite.dimension.get(R.dimen.cover_square_image_size).toInt()/2
                       layoutParams?.width = Kite.dimension.get(R.dimen.cover_square_image_size).toInt()/2

                       ivChapterCover?.layoutParams = layoutParams
                   }

               } else {
                   // The rectangular branch follows the same pattern as the square one, using
                   // separate width and height dimensions for both the URL and the view.
                   val width = Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt()
                   val height = Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt()
                   imageUrl = AppUtil.getImageUrlFromNameAndSize(
                       product.catalogId,
                       product.catalogType,
                       productChapter.coverImage, width, height
                   )

                   radius =  context!!.resources.getDimensionPixelOffset(R.dimen.chapter_cover_image_rounded_corner)


                   var layoutParams = ivChapterCover?.layoutParams
                   // The tablet and phone split works as in the podcast branch: full width and
                   // height, or each one halved.
                   if(Application.instance.appData.isTablet){
                       layoutParams?.height = Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt()
                       layoutParams?.width = Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt()
                       ivChapterCover?.layoutParams = layoutParams

                   } else {
                       layoutParams?.height = Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt()/2
                       layoutParams?.width = Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt()/2
                       ivChapterCover?.layoutParams = layoutParams
                   }
               }


               // Coil loads asynchronously into the view. The tinted placeholder shows while
               // loading and stays if the load fails, and the rounded corners use the radius
               // chosen above.
               ivChapterCover?.let {
                   val loader = SingletonImageLoader.get(it.context)
                   val request = ImageRequest.Builder(it.context)
                       .data(imageUrl)
                       .target(it)
                       .placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                       .error(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                       .transformations(RoundedCornersTransformation(radius.toFloat()))
                       .build()
                   loader.enqueue(request)
               }

               // Both cover branches end here, so the download control and info text are refreshed
               // on every bind.
               chapterHolder(holder, position)



           } else {
               ivChapterCover?.visibility = View.GONE
               chapterHolder(holder, position)
           }

        }
    }


    /**
     * This is an inner class so that it can read the adapter's list, product, listener and color
     * getters.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var btAddToQueue: ImageView? = null
        internal var btStopDownload: ImageView? = null
        internal var clStopDownload: ConstraintLayout? = null
        internal var ivDownloadSuccess: ImageView? = null
        internal var tvChapterTitle: TextView? = null
        internal var tvChapterInfo: TextView? = null
        internal var tvChapterSynopsis: TextView? = null
        internal var ivChapterCover: ImageView? = null

        /**
         * Views are found once per holder. The colors and content descriptions set here are never
         * reapplied when the holder is rebound.
         */
        init {
            btAddToQueue = itemView.findViewById(R.id.btAddToQueue)
            btStopDownload = itemView.findViewById(R.id.btStopDownload)
            clStopDownload = itemView.findViewById(R.id.clStopDownload)
            ivDownloadSuccess = itemView.findViewById(R.id.ivDownloadSuccess )
            tvChapterTitle = itemView.findViewById(R.id.tvChapterTitle)
            tvChapterInfo = itemView.findViewById(R.id.tvChapterInfo)

            tvChapterSynopsis = itemView.findViewById(R.id.tvChapterSynopsis)
            ivChapterCover = itemView.findViewById(R.id.ivChapterCover)

            tvChapterTitle?.setTextColor(getTvTitleColor())
            tvChapterInfo?.setTextColor(getTvInfoColor())
            tvChapterSynopsis?.setTextColor(getTvSynopsisColor())

            btAddToQueue?.contentDescription = Kite.string.get(R.string.accessibility_button_download)
            btStopDownload?.contentDescription = Kite.string.get(R.string.accessibility_button_Stop_download)
            // SRC_ATOP tints only the drawable's opaque pixels, so the icon keeps its shape.
            btAddToQueue?.drawable?.setColorFilter(PorterDuffColorFilter(getBtAddToQueueColor(), PorterDuff.Mode.SRC_ATOP))
            btStopDownload?.drawable?.setColorFilter(PorterDuffColorFilter(getBtStopDownloadQueueColor(), PorterDuff.Mode.SRC_ATOP))

            // The chapter is looked up by absoluteAdapterPosition when the click happens, because
            // a reused holder may show a different chapter than it did at creation. Podcast
            // chapters only pass the click on when the customer can access that chapter. Book
            // chapters always pass it on. A holder without an adapter position (during a change)
            // ignores the tap.
            itemView.setOnClickListener { v ->
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                productChapterList?.let {
                    val chapter = it[absoluteAdapterPosition]
                    if(ProductHelper.isPodcastType(product)){
                        //Podcast
                        if(CustomerSystemService.canAccessProductChapter(product,chapter).canAccess){
                            listener?.onClick(v, chapter, absoluteAdapterPosition)
                        }
                    } else {
                        //Books
                        listener?.onClick(v, chapter, absoluteAdapterPosition)
                    }
                }
            }

            // Returning true consumes the long press. For a podcast chapter the customer cannot
            // access, false lets the event go on, and a null list or no adapter position also
            // gives false.
            itemView.setOnLongClickListener { v ->
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnLongClickListener false
                productChapterList?.let{
                    val chapter = it[absoluteAdapterPosition]
                    if(! ProductHelper.isPodcastType(product)){
                        //Books
                        listener?.onLongClick(v, chapter, absoluteAdapterPosition)
                        true
                    } else {
                        //Podcast
                        if(CustomerSystemService.canAccessProductChapter(product,chapter).canAccess) {
                            listener?.onLongClick(v,chapter,absoluteAdapterPosition)
                             true
                        } else {
                            false
                        }
                    }
                } ?: false
            }
        }
    }

    /**
     * A subclass may return another layout, as long as it provides the same view ids.
     */
    protected open fun getItemLayout() : Int {
        return R.layout.list_item_chapter
    }

    /**
     * The title follows the current theme's text color, while info, synopsis and both buttons use
     * fixed colors.
     */
    protected open fun getTvTitleColor(): Int {
        return Kite.color.get(Application.instance.appData.currentTheme.textColor)
    }

    protected open fun getTvInfoColor(): Int {
        return Kite.color.get(R.color.grey_500)
    }

    protected open fun getTvSynopsisColor(): Int {
        return Kite.color.get(R.color.grey_500)
    }

    protected open fun getBtAddToQueueColor(): Int {
        return Kite.color.get(R.color.grey_500)
    }

    protected open fun getBtStopDownloadQueueColor(): Int {
        return Kite.color.get(R.color.grey_500)
    }

    protected open fun getIvDownloadSuccessColor(): Int {
        return Kite.color.get(R.color.green_600)
    }



    /**
     * The order matters: updateForState sets which control is visible, and then handleText sets
     * the info line, which may depend on the same queue state. The item is fetched once and shared
     * by both.
     */
    private fun chapterHolder(
        viewHolder: ViewHolder,
        position: Int
    ) {
        val chapter = productChapterList!![position]
        // The lookup is keyed by catalog id, catalog type, chapter id, listId and engine, so the
        // same chapter in another list has its own queue item.
        val myDownloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
            product.catalogId,
            product.catalogType,
            chapter.chapterId,
            listId,
            product.engine
        )
        updateForState(myDownloadQueueItem, chapter, viewHolder)
        handleText(chapter, viewHolder, myDownloadQueueItem)
        handleSetOnClickListener(chapter, viewHolder)
    }

    /**
     * Shows exactly one of the download button, the stop control or the success check, hiding the
     * other two first. For a queue item whose state is null, it returns before hiding anything, so
     * the holder keeps whatever it showed before.
     */
    private fun updateForState(
        item: DownloadQueueItem?,
        chapter: ProductChapter?,
        holder: ViewHolder?
    ) {
        when {
            chapter == null || holder == null -> return
            // When the customer is logged out, lacks access to the product, or has no queue item,
            // the stored chapter record decides: downloaded shows the check, and anything else,
            // including no record, shows the download button.
            !CustomerHelper.isLogged() || !CustomerSystemService.canAccessProduct(product).canAccess || item == null -> {
                hideAllViews(holder)
                val myProductChapter =
                    MyProductChapterRepository.findByChapterId(chapter.chapterId)
                if (myProductChapter != null && myProductChapter.downloaded) {
                    holder.ivDownloadSuccess?.visibility = View.VISIBLE
                } else {
                    holder.btAddToQueue?.visibility = View.VISIBLE
                }
                return
            }
            else -> {
                when (item.state) {
                    null -> return
                    // Downloading, processing and on-queue states all show the stop control, so an
                    // active or pending download can be cancelled.
                    DownloadStateEnum.DOWNLOADING -> {
                        hideAllViews(holder)
                        holder.clStopDownload?.visibility = View.VISIBLE
                    }
                    DownloadStateEnum.PROCESSING -> {
                        hideAllViews(holder)
                        holder.clStopDownload?.visibility = View.VISIBLE
                    }
                    DownloadStateEnum.DOWNLOADED -> {
                        hideAllViews(holder)
                        holder.ivDownloadSuccess?.visibility = View.VISIBLE
                    }
                    DownloadStateEnum.ON_QUEUE -> {
                        hideAllViews(holder)
                        holder.clStopDownload?.visibility = View.VISIBLE
                    }
                    // An error or partial download offers the download button again, so the user
                    // can retry.
                    DownloadStateEnum.ERROR, DownloadStateEnum.DOWNLOADED_PARTIAL -> {
                        hideAllViews(holder)
                        holder.btAddToQueue?.visibility = View.VISIBLE
                    }
                    // Not on the queue falls back to the stored chapter record, the same way as
                    // the logged-out case.
                    DownloadStateEnum.NOT_ON_QUEUE -> {
                        hideAllViews(holder)
                        val myProductChapter =
                            MyProductChapterRepository.findByChapterId(chapter.chapterId)
                        if(myProductChapter != null && myProductChapter.downloaded){
                            holder.ivDownloadSuccess?.visibility = View.VISIBLE
                        } else {
                            holder.btAddToQueue?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * The title is parsed as HTML into a spannable buffer, while the content description gets the
     * unparsed title string.
     */
    private fun handleText(item: ProductChapter, holder: ViewHolder, myDownloadQueueItem: DownloadQueueItem?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.tvChapterTitle?.setText(
                Html.fromHtml(item.title, Html.FROM_HTML_MODE_LEGACY),
                TextView.BufferType.SPANNABLE
            )
        } else {
            holder.tvChapterTitle?.setText(
                Html.fromHtml(item.title),
                TextView.BufferType.SPANNABLE
            )
        }

        holder.tvChapterTitle?.contentDescription = item.title
        // Active queue states replace the info line with a status and return early, skipping the
        // duration text. The downloaded, not-on-queue and partial states fall through to the
        // duration text below.
        if (myDownloadQueueItem != null) {
            when {
                myDownloadQueueItem.state == DownloadStateEnum.ON_QUEUE -> {
                    // When Utils.canDownloadOnAnyNetwork is false, on-queue and processing items
                    // show the waiting-for-Wi-Fi text instead of their own status.
                    if(Utils.canDownloadOnAnyNetwork()){
                        holder.tvChapterInfo?.setText(R.string.my_product_chapter_state_type_on_queue)
                    } else {
                        holder.tvChapterInfo?.setText(R.string.waiting_for_wifi)
                    }
                    return
                }
                myDownloadQueueItem.state == DownloadStateEnum.PROCESSING -> {
                    if(Utils.canDownloadOnAnyNetwork()){
                        holder.tvChapterInfo?.setText(R.string.my_product_chapter_state_type_download_initializing)
                    } else {
                        holder.tvChapterInfo?.setText(R.string.waiting_for_wifi)
                    }
                    return
                }
                // The progress value fills the downloading text and is also painted as a circle on
                // the stop button. For example, progress 40 puts "40" into the text.
                myDownloadQueueItem.state == DownloadStateEnum.DOWNLOADING -> {
                    holder.tvChapterInfo?.text = Kite.string.get(
                        R.string.my_product_chapter_state_type_downloading,
                        myDownloadQueueItem.progress.toString()
                    )
                    UtilKotlin.paintCircleImage(
                        holder.btStopDownload!!,
                        myDownloadQueueItem.progress,
                        R.color.grey_600,
                        context!!)
                    return
                }
                // A null errorMessage is shown as an empty string inside the error text.
                myDownloadQueueItem.state == DownloadStateEnum.ERROR -> {
                    if(holder.tvChapterInfo != null){
                        holder.tvChapterInfo?.text = Kite.string.get(
                            R.string.my_product_chapter_state_type_error,
                            myDownloadQueueItem.errorMessage ?: ""
                        )
                    }
                    return
                }
            }
        }
        // A podcast with a publish date gets the duration plus date. Otherwise, including podcasts
        // without a date, only the duration is shown.
        if(ProductHelper.isPodcastType(product) && item.pubDate != null){

            // A zero or negative duration hides the line with INVISIBLE, so the row keeps its
            // height.
            if(item.duration > 0){
                var durationStr  = AppUtil.toClockTimestampInSecondsFormatHourMinute(item.duration*1000)

                var dataTime: String = DateFormat.getDateInstance(DateFormat.LONG).format(item.pubDate)

                holder.tvChapterInfo?.let {
                    var dataTime: String = DateFormat.getDateInstance(DateFormat.LONG).format(
                        item.pubDate
                    )

                    it.text = String.format(Kite.string.get(R.string.duration_composite), durationStr,
                        dataTime
                    )
                }
                holder.tvChapterInfo?.visibility = View.VISIBLE
            } else {
                holder.tvChapterInfo?.visibility = View.INVISIBLE
            }

        } else {
            // Same rule as above: only a positive duration shows the line.
            if(item.duration > 0){
                var durationStr  = AppUtil.toClockTimestampInSecondsFormatHourMinute(item.duration*1000)
                holder.tvChapterInfo?.let {
                    it.text = String.format(Kite.string.get(R.string.duration), durationStr)
                }
                holder.tvChapterInfo?.visibility = View.VISIBLE
            } else {
                holder.tvChapterInfo?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Listeners are replaced on each bind, so they capture the chapter this holder currently
     * shows.
     */
    private fun handleSetOnClickListener(chapter: ProductChapter, holder: ViewHolder) {
        holder.btAddToQueue?.setOnClickListener {
            // Queues a download of this chapter, with the "Chapter" label, listId and the
            // reference values passed through unchanged.
            DownloadSystemService.download(context!!,
                product,
                chapter.chapterId,
                "Chapter",
                listId,
                refAction,
                refScreen,
                refSearch,
                refActionForSubscription,
                refScreenForSubscription,
                chapterDownloadListener()
            )
        }
        // Repeats chapterHolder's lookup with the same keys. The id is captured at bind time, so
        // the stop action targets the queue item that existed when the row was bound.
        val id: String? = DownloadQueueSystemService.getByCatalogItem(
            product.catalogId,
            product.catalogType,
            chapter.chapterId,
            listId,
            product.engine
        ).id

        holder.clStopDownload?.setOnClickListener {
            // Both id and context are force-unwrapped when the stop control is tapped.
            DownloadBackgroundService.actionStop(context!!, id!!)
        }
    }

    /**
     * An object with an empty body compiles only if every member of the interface has a default
     * body, so download callbacks get those defaults.
     */
    private fun chapterDownloadListener(): DownloadSystemServiceDownloadListener {
        return object : DownloadSystemServiceDownloadListener {
        }
    }

    /**
     * INVISIBLE keeps each control's space, so switching between controls does not shift the row's
     * layout.
     */
    private fun hideAllViews(holder: ViewHolder) {
        holder.btAddToQueue?.visibility = View.INVISIBLE
        holder.clStopDownload?.visibility = View.INVISIBLE
        holder.ivDownloadSuccess?.visibility = View.INVISIBLE
    }
}
