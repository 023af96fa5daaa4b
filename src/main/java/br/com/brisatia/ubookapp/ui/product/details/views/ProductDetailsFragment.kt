/*
 * Shows a product's details from its catalogue id. onGetArguments reads the bundle built by
 * arguments(), onViewCreated sets up the toolbar and calls validateLoadData, and onLoadNewData
 * fetches the product and its chapters off the main thread. On success, show builds a header
 * adapter and a details adapter joined in one list, plus a chapter adapter, all with one shared
 * listener. The listener's onSearch narrows the chapters, and download-queue events for this
 * product redraw both adapters. A failed load sets the state back to NOT_LOADED so the error
 * buttons can retry.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ProductDetailsDataTypeEnum
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.listener.ProductDetailsAdapterListener
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.product.details.adapters.ProductDetailsAdapter
import br.com.brisatia.ubookapp.ui.product.details.adapters.ProductDetailsChapterListAdapter
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.Utils
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.ProductSystemService
import com.cioccarellia.kite.Kite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The product's details, loaded from the backend: its header (cover, title, credits, synopsis),
 * the download, search and more-editions rows, and its chapters; download changes refresh them.
 */
class ProductDetailsFragment : BaseFragment() {
    private var catalogId = 0L
    private var refAction: ReferenceAction? = null
    private var refScreen: ReferenceScreen? = null
    /**
     * Null until a load succeeds. The screen name and the event handlers read it, so events that
     * arrive before the load are ignored.
     */
    private var product: Product? = null
    /**
     * The full chapter list. Each search filters this list afresh rather than the previous result.
     */
    private var chapters: List<ProductChapter> = emptyList()
    private var detailsAdapter: ProductDetailsAdapter? = null
    private var chapterAdapter: ProductDetailsChapterListAdapter? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_product_details

    /**
     * The title is known only after loading. The first resume runs before the load ends and so
     * reports "Produto ()"; later resumes report the title.
     */
    override fun getScreenNameForAnalytics(): String = "Produto (" + (product?.title ?: "") + ")"

    override fun getScreenTypeForAnalytics(): String = "product"

    /**
     * The fragment is registered only between onStart and onStop, so the download events below
     * arrive only while the screen is started.
     */
    override fun registerForEventBus(): Boolean = true

    /**
     * Always true, so every NOT_LOADED state, whether the first view or a failed load, makes
     * validateLoadData load.
     */
    override fun needLoadNewData(): Boolean = true

    override fun onGetArguments(arguments: Bundle) {
        catalogId = arguments.getLong(CATALOG_ID)
        // Each array holds the name and then the value, as arguments() writes them. A missing key
        // leaves the reference null.
        refAction = arguments.getStringArray(REF_ACTION)?.let { ReferenceAction(it[0], it[1]) }
        refScreen = arguments.getStringArray(REF_SCREEN)?.let { ReferenceScreen(it[0], it[1]) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title stays empty until show sets the product's title.
        setupToolbar("")
        showToolbarBackButton(true)
        // Called after super.onViewCreated has run onGetArguments, so catalogId is already set.
        validateLoadData()
    }

    override fun onLoadNewData() {
        showLoadingView()
        // The coroutine runs on the main-thread scope and moves only the backend call to IO, so
        // the views are touched on the main thread.
        launch {
            val result = withContext(Dispatchers.IO) { ProductSystemService.getProduct(catalogId) }
            val loaded = result.product
            // A successful answer that carries no product is treated as a failure.
            if (!result.response.success || loaded == null) {
                remoteDataLoadState = LoadStateEnum.NOT_LOADED
                // The network check picks which error view appears and therefore which retry
                // button is offered.
                if (Utils.isNetworkAvailable()) showErrorView() else showNetworkErrorView()
                return@launch
            }
            // LOADED is kept afterwards, so returning to the screen does not reload, because
            // validateLoadData acts only on NOT_LOADED.
            remoteDataLoadState = LoadStateEnum.LOADED
            show(loaded, result.chapters)
        }
    }

    /**
     * Both retries go through validateLoadData, which loads again because a failed load left the
     * state NOT_LOADED.
     */
    override fun onBtErrorClick() = validateLoadData()

    override fun onBtNetworkErrorClick() = validateLoadData()

    private fun show(product: Product, chapters: List<ProductChapter>) {
        this.product = product
        this.chapters = chapters
        setupToolbar(product.title ?: "")
        // Built after this.product is set, so the name includes the title, as in "Produto
        // (title)".
        val screen = ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
        // The details rows are always download, find and more editions, in that order, each
        // identified by its enum ordinal and carrying no data.
        val rows = listOf(ProductDetailsDataTypeEnum.DOWNLOAD, ProductDetailsDataTypeEnum.FIND, ProductDetailsDataTypeEnum.MORE_EDITIONS)
            .mapTo(ArrayList()) { ProductDetailsDataItem(it.ordinal, null) }
        val details = ProductDetailsAdapter(
            context, rows, product, LIST_ID, chapters.size, 0, refAction, refScreen, null, ReferenceAction("product-cta", "pricing-page"), screen
        )
        // Starts with every chapter, because an empty search matches all titles.
        val chapterList = ProductDetailsChapterListAdapter(requireContext(), product, chapterRows(""), LIST_ID, refScreen, screen)
        val listener = object : ProductDetailsAdapterListener {
            // The chapter's player has opened already; the list has nothing more to do.
            override fun onClick(view: View?, position: Int) {}

            override fun onLongClick(view: View?, position: Int) {}

            override fun onSearch(text: String) {
                // Replaces the chapter rows with a freshly filtered list. For example, "chap"
                // keeps "Chapter 1" and drops "Prologue".
                chapterList.listData = chapterRows(text)
                chapterList.notifyDataSetChanged()
            }
        }
        details.setListener(listener)
        chapterList.setListener(listener)
        detailsAdapter = details
        chapterAdapter = chapterList
        // The header row comes first, followed by the details rows, in one RecyclerView.
        requireView().requireViewById<RecyclerView>(R.id.rvProductDetails).adapter = ConcatAdapter(HeaderAdapter(product), details)
        requireView().requireViewById<RecyclerView>(R.id.rvChapters).adapter = chapterList
        showContentView()
    }

    /** The chapters whose title holds the search text. */
    private fun chapterRows(search: String): ArrayList<ProductDetailsDataItem> =
        chapters.filter { it.title.orEmpty().contains(search, ignoreCase = true) }
            .mapTo(ArrayList()) { ProductDetailsDataItem(ProductDetailsDataTypeEnum.CHAPTER.ordinal, it) }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogId(event: EventDownloadQueueItemStateChangedByCatalogId) {
        // Before a load succeeds, product is null, so no event matches.
        if (event.queueItem.itemId == product?.catalogId) refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogIdAndChapterId(event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId) {
        if (event.queueItem.itemId == product?.catalogId) refresh()
    }

    private fun refresh() {
        // Both adapters are fully redrawn, because the changed row is not looked up.
        detailsAdapter?.notifyDataSetChanged()
        chapterAdapter?.notifyDataSetChanged()
    }

    /** The product's cover, title, credits and synopsis. */
    private class HeaderAdapter(private val product: Product) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The header is always exactly one row.
         */
        override fun getItemCount(): Int = 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_product_details_header, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView
            view.requireViewById<TextView>(R.id.tvTitle).text = product.title
            view.requireViewById<TextView>(R.id.tvAuthor).text = product.author
            view.requireViewById<TextView>(R.id.tvNarrator).text = product.narrator
            view.requireViewById<TextView>(R.id.tvPublisher).text = product.publisher
            // The synopsis is read as HTML; a null synopsis shows as empty text.
            view.requireViewById<TextView>(R.id.tvSynopsis).text = HtmlCompat.fromHtml(product.synopsis.orEmpty(), HtmlCompat.FROM_HTML_MODE_COMPACT)
            val cover = view.requireViewById<ImageView>(R.id.imProductCover)
            val placeholder = Kite.drawable[R.drawable.ic_product_placeholder]
            // The placeholder shows while the cover loads and stays if the load fails.
            SingletonImageLoader.get(cover.context).enqueue(
                ImageRequest.Builder(cover.context).data(AppUtil.getProductUrl(product)).target(cover).placeholder(placeholder).error(placeholder).build()
            )
        }
    }

    companion object {
        /**
         * These keys are shared by arguments() and onGetArguments.
         */
        private const val CATALOG_ID = "catalogId"
        private const val REF_ACTION = "refAction"
        private const val REF_SCREEN = "refScreen"

        /** The main list of "my products". */
        private const val LIST_ID = -1L

        /**
         * Expects a bundle built by arguments(). Without the catalogue id, getLong gives 0.
         */
        fun newInstance(arguments: Bundle): ProductDetailsFragment = ProductDetailsFragment().apply { this.arguments = arguments }

        /**
         * Null references are stored as null, and onGetArguments reads them back as null.
         */
        fun arguments(product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?): Bundle = bundleOf(
            CATALOG_ID to product.catalogId,
            REF_ACTION to refAction?.let { arrayOf(it.name, it.value) },
            REF_SCREEN to refScreen?.let { arrayOf(it.name, it.value) },
        )
    }
}
