/*
 * A RecyclerView adapter that shows purchased products as cards with a cover image, a button to
 * add the product to a list, and download controls. Each bind reads list membership from
 * MyProductRepository and the download queue state from DownloadQueueSystemService, then picks
 * which buttons and progress bars are visible. Taps are passed to an optional listener, with the
 * product looked up by the row's current position. Between attach and detach the adapter is
 * registered on the default EventBus, and each queue state event rebinds the matching row.
 * updateItems diffs the new list against the current one and replaces the contents in place.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageButton
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.callback.ProductDiffCallback
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil3.ImageLoader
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
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.util.Logger

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * productList is the caller's own list, and updateItems clears and refills it, so the caller sees
 * those changes. When the list is null the count is 0 and binding, updates and event refreshes do
 * nothing. listId scopes both the list-membership lookup and the download queue lookup.
 */
open class PurchaseHistoryListAdapter(
    private val context: Context,
    private val productList: ArrayList<Product>?,
    private val layoutForItem: Int,
    private val listId: Long
) : RecyclerView.Adapter<PurchaseHistoryListAdapter.ViewHolder>() {

    /**
     * Every callback gets the view that was tapped (the whole item view for card taps) and the
     * product at the row's position when the tap happens.
     */
    interface PurchaseHistoryListListener {
        fun onItemClick(view: View, product: Product)
        fun onAddToMyProductListClick(view: View, product: Product)
        fun onCancelClick(view: View, product: Product)
        fun onDeleteClick(view: View, product: Product)
        fun onDownloadClick(view: View, product: Product)
    }

    /**
     * Card and add-to-list taps are wired only if this is non-null when a row is bound. The
     * download, delete and stop buttons are always wired and read this field at tap time, so a
     * listener set later works for them at once.
     */
    var listener: PurchaseHistoryListListener? = null

    /**
     * Both add-to-list icons are chosen once, at construction, from the environment check. They
     * are open so subclasses can supply other drawables.
     */
    protected open val productInMyProductListCheckedIconRes: Int =
        if (EnvironmentHelper.isPequenosLeitores())
            R.drawable.kids_ic_added_to_my_product_list
        else
            R.drawable.ic_product_on_purchase_history
    protected open val productInMyProductListUncheckedIconRes: Int =
        if (EnvironmentHelper.isPequenosLeitores())
            R.drawable.kids_ic_remove_from_my_product_list
        else
            R.drawable.ic_product_off_purchase_history
    /**
     * The download icons are the same in every environment, unlike the add-to-list icons above.
     */
    val productDownloadUncheckedIconRes: Int = R.drawable.kids_ic_download
    val productDownloadCheckedIconRes: Int = R.drawable.kids_ic_download_success

    /**
     * The theme is read once, when the adapter is built, so later theme changes show only in a new
     * adapter or a subclass override.
     */
    protected open val currentTheme: BaseTheme = Application.instance.appData.currentTheme

    /**
     * Every view is nullable because layoutForItem can be any layout. A view the layout lacks is
     * skipped through safe calls during bind and theming.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivProduct: ImageView? = itemView.findViewById(R.id.ivProduct)
        var btAddToMyProductList: AppCompatImageButton? =
            itemView.findViewById(R.id.btAddToMyProductList)
        var btDownload: AppCompatImageButton? = itemView.findViewById(R.id.btDownload)
        var btStopDownload: AppCompatImageButton? = itemView.findViewById(R.id.btStopDownload)
        var btDelete: AppCompatImageButton? = itemView.findViewById(R.id.btDelete)
        var cvProduct: CardView? = itemView.findViewById(R.id.cvProduct)
        var pbProcess: ProgressBar? = itemView.findViewById(R.id.pbProcess)
        var pbDownloadProgress: ProgressBar? = itemView.findViewById(R.id.pbDownloadProgress)
    }

    /**
     * Inflating against the parent without attaching gives the item the parent's layout params and
     * leaves attaching to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(context).inflate(layoutForItem, parent, false)
    )

    /**
     * The id of each row is the product's catalogId, or 0 when there is no list.
     */
    override fun getItemId(position: Int): Long {
        if (null == productList) {
            return 0
        }

        return productList[position].catalogId
    }

    /**
     * Registration is paired with attach and detach so download events reach the adapter only
     * while a RecyclerView is showing it.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        EventBus.getDefault().unregister(this)
    }

    /**
     * The order matters: the queue state decides which controls are visible, the card is sized and
     * the image loaded, and theming runs last.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (null == productList) {
            return
        }

        val product: Product = productList[position]

        val hasMyProduct: Boolean = MyProductRepository.hasByCatalogIdAndListId(
            product.catalogId,
            listId
        )

        val productUrl: String = AppUtil.getProductUrl(product)

        // This only hides the button. It is never set back to visible here, so the layout's
        // default visibility applies when the feature is on.
        if (!EnvironmentUtil.hasAddToFavorite()) {
            holder.btAddToMyProductList?.visibility = View.GONE
        }

        if (hasMyProduct) {
            holder.btAddToMyProductList?.setImageResource(productInMyProductListCheckedIconRes)
        } else {
            holder.btAddToMyProductList?.setImageResource(productInMyProductListUncheckedIconRes)
        }

        if (null != listener) {
            holder.cvProduct?.setOnClickListener {
                // The position is read when the click happens rather than captured at bind time,
                // so the click resolves to the product currently in that slot after inserts or
                // moves; during a pending removal or rebind it is NO_POSITION and the tap is ignored.
                productList.getOrNull(holder.absoluteAdapterPosition)?.let { listener?.onItemClick(holder.itemView, it) }
            }

            holder.btAddToMyProductList?.let { btAddToMyProductList ->
                btAddToMyProductList.setOnClickListener {
                    productList.getOrNull(holder.absoluteAdapterPosition)?.let {
                        listener?.onAddToMyProductListClick(btAddToMyProductList, it)
                    }
                }
            }
        }

        holder.itemView.contentDescription = product.title

        // Row state comes from the queue entry for this catalog id, type, engine and list. Its
        // state chooses the visible controls and its progress fills the progress bar.
        val queueItem: DownloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
            product.catalogId,
            product.catalogType,
            0L,
            this.listId,
            product.engine
        )

        val totalDownloaded: Int = queueItem.subItemsTotalDownloaded
        val totalItems: Int = queueItem.subItemsTotal

        // ON_QUEUE, PROCESSING and DOWNLOADING show stop plus both progress bars. DOWNLOADED shows
        // only delete. NOT_ON_QUEUE, DOWNLOADED_PARTIAL, ERROR and any other state show only
        // download. Each branch sets every control, because recycled holders keep the visibility
        // set by their last bind.
        when (queueItem.state) {
            DownloadStateEnum.ON_QUEUE -> {
                holder.btDownload?.visibility = View.GONE
                holder.btStopDownload?.visibility = View.VISIBLE
                holder.pbProcess?.visibility = View.VISIBLE
                holder.pbDownloadProgress?.visibility = View.VISIBLE
                holder.btDelete?.visibility = View.GONE

                Logger.d("PurchaseHistoryListAdapter - On Queue...")
            }

            DownloadStateEnum.PROCESSING -> {
                holder.btDownload?.visibility = View.GONE
                holder.btStopDownload?.visibility = View.VISIBLE
                holder.pbProcess?.visibility = View.VISIBLE
                holder.pbDownloadProgress?.visibility = View.VISIBLE
                holder.btDelete?.visibility = View.GONE

                Logger.d("PurchaseHistoryListAdapter - Processing...")
            }

            DownloadStateEnum.DOWNLOADING -> {
                holder.btDownload?.visibility = View.GONE
                holder.btStopDownload?.visibility = View.VISIBLE
                holder.pbProcess?.visibility = View.VISIBLE
                holder.pbDownloadProgress?.visibility = View.VISIBLE
                holder.btDelete?.visibility = View.GONE

                Logger.d("PurchaseHistoryListAdapter - Downloading...")
            }

            // The icon is changed even though the button is hidden, so the view holds the success
            // icon while it is gone.
            DownloadStateEnum.DOWNLOADED -> {
                holder.btDownload?.setImageResource(productDownloadCheckedIconRes)
                holder.btDownload?.visibility = View.GONE
                holder.btStopDownload?.visibility = View.GONE
                // INVISIBLE rather than GONE keeps the progress bars' space in the layout, so the
                // card does not reflow when a download starts or ends.
                holder.pbProcess?.visibility = View.INVISIBLE
                holder.pbDownloadProgress?.visibility = View.INVISIBLE
                holder.btDelete?.visibility = View.VISIBLE

                Logger.d("PurchaseHistoryListAdapter - Downloaded")
            }

            DownloadStateEnum.NOT_ON_QUEUE -> {
                holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                holder.btDownload?.visibility = View.VISIBLE
                holder.btStopDownload?.visibility = View.GONE
                holder.pbProcess?.visibility = View.INVISIBLE
                holder.pbDownloadProgress?.visibility = View.INVISIBLE
                holder.btDelete?.visibility = View.GONE
            }

            DownloadStateEnum.DOWNLOADED_PARTIAL -> {
                holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                holder.btDownload?.visibility = View.VISIBLE
                holder.btStopDownload?.visibility = View.GONE
                holder.pbProcess?.visibility = View.INVISIBLE
                holder.pbDownloadProgress?.visibility = View.INVISIBLE
                holder.btDelete?.visibility = View.GONE
            }

            DownloadStateEnum.ERROR -> {
                holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                holder.btDownload?.visibility = View.VISIBLE
                holder.btStopDownload?.visibility = View.GONE
                holder.pbProcess?.visibility = View.INVISIBLE
                holder.pbDownloadProgress?.visibility = View.INVISIBLE
                holder.btDelete?.visibility = View.GONE

                Logger.d("PurchaseHistoryListAdapter - Error")
            }

            else -> {
                holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                holder.btDownload?.visibility = View.VISIBLE
                holder.btDelete?.visibility = View.GONE
                holder.btStopDownload?.visibility = View.GONE
                holder.pbProcess?.visibility = View.INVISIBLE
                holder.pbDownloadProgress?.visibility = View.INVISIBLE

                Logger.d("PurchaseHistoryListAdapter - Unknown")
            }
        }

        // Progress is written in every state. Outside the three active states the bar is
        // invisible, so the value only shows once a download is active.
        if (null != holder.pbDownloadProgress) {
            holder.pbDownloadProgress?.progress = queueItem.progress
        }

        // The product is looked up when the tap happens, not captured at bind. A stale or
        // in-flight row gives NO_POSITION, getOrNull returns null and the tap is dropped.
        holder.btDownload?.let { btDownload ->
            btDownload.setOnClickListener {
                productList.getOrNull(holder.absoluteAdapterPosition)?.let { listener?.onDownloadClick(btDownload, it) }
            }
        }

        holder.btDelete?.let { btDelete ->
            btDelete.setOnClickListener {
                productList.getOrNull(holder.absoluteAdapterPosition)?.let { listener?.onDeleteClick(btDelete, it) }
            }
        }

        holder.btStopDownload?.let { btStopDownload ->
            btStopDownload.setOnClickListener {
                productList.getOrNull(holder.absoluteAdapterPosition)?.let {
                    listener?.onCancelClick(btStopDownload, it)
                }
            }
        }

        // Card height and corner radius depend on whether the product is a podcast. getDimension
        // returns pixels as a float, and toInt truncates it.
        val cvProduct: CardView? = holder.cvProduct

        if (null != cvProduct) {
            val cornerRadius: Int

            if (ProductHelper.isPodcastType(product)) {
                cvProduct.layoutParams.height =
                    holder.itemView.resources.getDimension(getProductHeightForPodcast()).toInt()

                cornerRadius = holder.itemView.resources.getDimensionPixelOffset(
                    R.dimen.product_cover_image_rounded_corner_for_podcast
                )
            } else {
                cvProduct.layoutParams.height =
                    holder.itemView.resources.getDimension(getProductHeight()).toInt()

                cornerRadius = holder.itemView.resources.getDimensionPixelOffset(
                    R.dimen.product_cover_image_rounded_corner
                )
            }

            val ivProduct: ImageView? = holder.ivProduct

            if (null != ivProduct) {
                // The cover loads through Coil's shared ImageLoader. A grey-tinted placeholder
                // shows while it loads, the plain placeholder shows on failure, and corners are
                // rounded to the pixel radius chosen above.
                val imageLoader: ImageLoader = SingletonImageLoader.get(ivProduct.context)
                val request: ImageRequest = ImageRequest.Builder(ivProduct.context)
                    .data(productUrl)
                    .target(ivProduct)
                    .apply {
                        placeholder(
                            UIUtil.drawableColorChange(
                                R.drawable.ic_product_placeholder,
                                R.color.grey_800
                            )
                        )
                        error(R.drawable.ic_product_placeholder)
                        transformations(RoundedCornersTransformation(cornerRadius.toFloat()))
                    }.build()
                imageLoader.enqueue(request)
            }
        }

        // Theming must come after setImageResource above. The color filter is applied to the
        // button's current drawable, and that drawable was just replaced.
        setupTheme(holder = holder, hasMyProduct = hasMyProduct)
    }

    /**
     * The card is taller when the add-to-list button is enabled (dp_280 against dp_250).
     * Subclasses can override either height.
     */
    protected open fun getProductHeight(): Int {
        return if (EnvironmentUtil.hasAddToFavorite())
            R.dimen.dp_280
        else
            R.dimen.dp_250
    }

    protected open fun getProductHeightForPodcast(): Int {
        return R.dimen.dp_210
    }

    override fun getItemCount(): Int = productList?.size ?: 0

    /**
     * The diff is worked out from the old contents before the list is changed. The change
     * notifications are sent next, and then the list is refilled with copies of newItems'
     * elements. Later changes to newItems itself do not reach the adapter. An empty newItems
     * removes every row, and a null productList means no diff and no notifications.
     */
    fun updateItems(newItems: ArrayList<Product>) {
        Logger.d("[MyProductsListViewAdapter : updateItems] Atualizando a lista de produtos...")

        if (null == productList) {
            return
        }

        // ProductDiffCallback compares the old list with newItems. DiffUtil.calculateDiff works
        // out the minimal set of inserts, removals, moves and changes between them.
        val diffCallback = ProductDiffCallback(productList, newItems)
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        diffResult.dispatchUpdatesTo(this)

        productList.clear()
        productList.addAll(newItems)

        Logger.d("[MyProductsListViewAdapter : updateItems] Lista atualizada")
    }

    /**
     * Only the first product with a matching catalogId is refreshed, because the loop breaks after
     * it. Rows that share that id further down are not refreshed. The index check guards against
     * indexOf finding no match.
     */
    private fun notifyDownloadStateChange(catalogId: Long) {
        if (null == productList) {
            return
        }

        for (product: Product in productList) {
            if (product.catalogId == catalogId) {
                val productListIndex: Int = productList.indexOf(product)

                if (productListIndex > -1) {
                    notifyItemChanged(productListIndex)
                }

                break
            }
        }
    }

    /**
     * Colors come from the theme through Kite.color. The add-to-list tint is skipped in the kids
     * environment, where separate checked and unchecked drawables already show the state. SRC_ATOP
     * tints the icon over its own pixels, and SRC_IN recolors the progress drawables.
     */
    protected open fun setupTheme(holder: ViewHolder, hasMyProduct: Boolean) {
        val buttonColor: Int = currentTheme.myProductsItemButtonColor
        val checkedButtonColor: Int = currentTheme.myProductsItemCheckedButtonColor

        holder.cvProduct?.setCardBackgroundColor(
            Kite.color[currentTheme.myProductsItemBackgroundColor]
        )

        if (!EnvironmentHelper.isPequenosLeitores()) {
            holder.btAddToMyProductList?.drawable?.colorFilter = PorterDuffColorFilter(
                Kite.color[if (hasMyProduct) checkedButtonColor else buttonColor],
                PorterDuff.Mode.SRC_ATOP
            )
        }

        holder.pbDownloadProgress?.progressDrawable?.colorFilter = PorterDuffColorFilter(
            Kite.color[currentTheme.myProductsDownloadProgressColor],
            PorterDuff.Mode.SRC_IN
        )

        holder.pbProcess?.indeterminateDrawable?.colorFilter = PorterDuffColorFilter(
            Kite.color[currentTheme.myProductsItemInfiniteProgressBarColor],
            PorterDuff.Mode.SRC_IN
        )
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, where notifyItemChanged must run. The
     * queue item's itemId is matched against product catalogIds, and that rebind reads the current
     * queue state again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogId(
        event: EventDownloadQueueItemStateChangedByCatalogId?
    ) {
        // A null event is ignored, so no row is rebound.
        if (event == null) {
            return
        }

        notifyDownloadStateChange(event.queueItem.itemId)
    }
}
