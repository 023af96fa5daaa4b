/*
 * Shows the customer's lifetime licences as a grid of products that loads in pages of maxItems
 * from CustomerSystemService. Each page is fetched on an IO coroutine and appended on the main
 * thread to listData, which is the same list the adapter holds. Loads start from view creation,
 * pull-to-refresh, scrolling near the end and the error buttons; all of these pass through the
 * remoteDataLoadState guard, and startItem tracks the offset of the next page. The adapter's item
 * callbacks open, favourite, download, cancel or delete a product. In the kids environment the
 * fragment uses list id -2 instead of -1, a kids row layout and a kids player.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.PurchaseHistoryListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.listener.OpenProductListener
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.activity.KidsPlayerActivity
import br.com.brisatia.ubookapp.ui.recyclerview.EqualSpacingItemDecoration
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.google.android.material.snackbar.Snackbar
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Implements SwipeRefreshLayout.OnRefreshListener so the pull gesture on swipeRefreshLayout calls
 * onRefresh.
 */
class PurchaseHistoryListFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    private var btnProductLibrary: View? = null
    private var exchangeProductGradientLayout: ConstraintLayout? = null
    private var exchangeProductLayout: ConstraintLayout? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Page size sent to getMyLicenses, and also the minimum item count the scroll listener needs
     * before it asks for another page. If the first page returns fewer than 50 products, no
     * further page is requested.
     */
    private val maxItems = 50
    /**
     * Only read in this class: once true, the scroll listener stops requesting pages.
     */
    internal var isLastPage = false
    private var layoutManager: GridLayoutManager? = null
    private var rvProducts: RecyclerView? = null
    /**
     * The adapter is built from this exact instance, so every change to it runs on the main thread
     * and is followed by an adapter update.
     */
    internal var listData: ArrayList<Product>? = null
    internal lateinit var adapter: PurchaseHistoryListAdapter
    /**
     * Offset of the next page to request. It is 0 for the first page, grows by maxItems after each
     * successful load and is reset to 0 by onRefresh.
     */
    internal var startItem = 0
    var loadingSnackbar: Snackbar? = null
    /**
     * Defaults to true, so a fragment created without arguments shows the back button.
     */
    private var showBackButton = true

    // The kids environment keeps its own product list
    internal val myProductListId: Long
        get() = if (EnvironmentHelper.isPequenosLeitores()) -2L else -1L
    private var libraryImg: ImageView? = null
    private var libraryButtonText: TextView? = null

    private val layoutForAdapter: Int
        get() = if (EnvironmentHelper.isPequenosLeitores()) {
            R.layout.kids_list_item_purchase_history_item
        } else {
            R.layout.list_item_purchase_history_item
        }

    override fun getFragmentLayout() = R.layout.fragment_history_product_list

    override fun getScreenNameForAnalytics() = "Biblioteca"

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // Bundle.getBoolean gives false when the key is absent from a non-null bundle.
        showBackButton = arguments.getBoolean("showBackButton")
    }

    override fun createAll(view: View) {
        super.createAll(view)
        // Column count is the screen width in dp divided by 160, truncated. For example, 411 dp
        // gives 2.56, so 2 columns, and 800 dp gives 5 columns.
        val spanCount = (UIUtil.convertPixelsToDp(context, UIUtil.screenWidth) / 160).toInt()
        layoutManager = GridLayoutManager(context, spanCount)
        listData = ArrayList()
        // listData is created just before this line and passed in as the adapter's backing list.
        adapter = PurchaseHistoryListAdapter(requireContext(), listData!!, layoutForAdapter, myProductListId)
        adapter.listener = object : PurchaseHistoryListAdapter.PurchaseHistoryListListener {
            override fun onItemClick(view: View, product: Product) {
                if (EnvironmentHelper.isPequenosLeitores()) {
                    // Kids flow: the product is added to the kids list (-2) in the background
                    // without waiting for the result, and it opens straight away.
                    launch(Dispatchers.IO) {
                        MyProductSystemService.add(product.catalogId, 0, -2L, false)
                    }

                    // Decides whether the customer may only open a preview of this product, and
                    // passes that flag on to openProduct.
                    val needUsePreview = CustomerHelper.needUsePreview(product, null)
                    AppUtil.openProduct(
                        requireContext(),
                        product,
                        -1,
                        null,
                        needUsePreview,
                        -2L,
                        true,
                        "FeaturedKids",
                        null,
                        null,
                        null,
                        ReferenceAction("kids-home", "pricing-page"),
                        ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
                        object : OpenProductListener {
                            // Kids playback always uses KidsPlayerActivity with the kids list id,
                            // whatever listId the caller passes.
                            override fun getPlayerIntent(context: Context?, product: Product?, chapterIndex: Int, listId: Long): Intent {
                                return KidsPlayerActivity.newIntent(context!!, product!!, chapterIndex, -2L)
                            }
                        }
                    )

                } else {
                    // Outside the kids environment a tap opens the product details screen instead
                    // of playing.
                    AppUtil.goToProductDetailsActivity(
                        view.context,
                        product,
                        ReferenceAction("my-licences", "biblioteca"),
                        ReferenceScreen("my-licences", getScreenNameForAnalytics()),
                        null
                    )
                }
            }

            override fun onAddToMyProductListClick(view: View, product: Product) {
                // Toggles membership based on the local repository record for the current list id,
                // so the same button both adds and removes.
                if (MyProductRepository.hasByCatalogIdAndListId(product.catalogId, myProductListId)) {
                    onRemoveFavorite(context, product)
                } else {
                    onAddFavorite(context, product)
                }
            }

            override fun onDownloadClick(view: View, product: Product) {
                // Starts a download tied to myProductListId, passing two reference action/screen
                // pairs for analytics.
                DownloadSystemService.download(
                    requireContext(),
                    product,
                    0L,
                    "FeaturedKids",
                    myProductListId,
                    ReferenceAction("my-list", "minha lista"),
                    ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
                    null,
                    ReferenceAction("my-list", "pricing-page"),
                    ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
                    null
                )
            }

            override fun onCancelClick(view: View, product: Product) {
                // Finds the queue item for this product on the current list and stops its
                // background download. The state event and toast are posted on the main thread
                // afterwards.
                launch(Dispatchers.IO) {
                    val item = DownloadQueueSystemService.getByCatalogItem(
                        product.catalogId,
                        product.catalogType,
                        0,
                        myProductListId,
                        product.engine
                    )

                    DownloadBackgroundService.actionStop(
                        Application.getInstance(),
                        item.id
                    )

                    withContext(Dispatchers.Main) {
                        // If the item had already reached a sub-item, it is marked
                        // DOWNLOADED_PARTIAL; otherwise it is marked NOT_ON_QUEUE. Rows update
                        // from this EventBus event.
                        if (item.currentSubItemId > 0) {
                            EventBus.getDefault().post(
                                EventDownloadQueueItemStateChangedByCatalogId(
                                    DownloadStateEnum.DOWNLOADED_PARTIAL, item
                                )
                            )
                        } else {
                            EventBus.getDefault().post(
                                EventDownloadQueueItemStateChangedByCatalogId(
                                    DownloadStateEnum.NOT_ON_QUEUE, item
                                )
                            )
                        }
                        // Uses the application context so the toast does not depend on the
                        // fragment still being attached.
                        Toast.makeText(Application.getInstance(), Kite.string[R.string.favorite_download_cancelled], Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onDeleteClick(view: View, product: Product) {
                // Removes only the downloaded files; the product stays in the list.
                deleteMyProduct(product)
            }
        }
        rvProducts = view.findViewById(R.id.rvProducts)
        // Spacing of 8 between grid cells on all sides.
        rvProducts?.addItemDecoration(EqualSpacingItemDecoration(8, EqualSpacingItemDecoration.GRID))
        rvProducts?.setHasFixedSize(true)
        rvProducts?.layoutManager = layoutManager
        rvProducts?.itemAnimator = DefaultItemAnimator()
        rvProducts?.adapter = adapter
        // The exchange button appears only when the environment has digital licences and the
        // customer's bundle of them is not empty. Otherwise the views stay as the layout defines
        // them.
        if (EnvironmentUtil.hasDigitalLicenses()) {

            val bundleDigitalLicenses =
                ApplicationCore.shared().customer.bundleDigitalLicenses

            if (bundleDigitalLicenses.isNotEmpty()) {
                exchangeProductLayout = view.findViewById(R.id.exchangeProductButtonLayout)
                exchangeProductLayout?.visibility = View.VISIBLE
                exchangeProductGradientLayout = view.findViewById(R.id.exchangeProductGradientLayout)
                exchangeProductGradientLayout?.background =
                    context?.let { AppCompatResources.getDrawable(it, R.drawable.exchange_product_layout_background) }
                libraryImg = view.findViewById(R.id.icon)
                libraryImg?.setBackgroundResource(R.drawable.ic_next_product_white)
                libraryButtonText = view.findViewById(R.id.buttonText)
                libraryButtonText?.text = Kite.string[R.string.see_next_books_text]
                btnProductLibrary = view.findViewById(R.id.gradientButton)
                // Opens the digital licence list, where the customer can pick further books.
                btnProductLibrary?.setOnClickListener {
                    AppUtil.goToDigitalLicenseListActivity(context)
                }
                // Adjust the toolbar while the exchange button is shown
                view.findViewById<ImageView>(R.id.imToolbarLogo)?.visibility = View.GONE
                view.findViewById<TextView>(R.id.tvToolbarTitle)?.text = Kite.string[R.string.account_option_purchase_history]
            }
        }
    }

    /**
     * The fragment posts download events in onCancelClick but does not subscribe to any.
     */
    override fun registerForEventBus(): Boolean {
        return false
    }

    /**
     * Returning true makes the base class load data, which arrives in onLoadNewData.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(R.string.my_books_list_title)
        showToolbarBackButton(showBackButton)
        // The refresh listener is set before the first load, so a pull during that load already
        // hits the LOADING guard in onRefresh.
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.setOnRefreshListener(this)
        swipeRefreshLayout?.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorPrimaryDark
        )
        // Adds the scroll listener through a safe call on rvProducts, so the listener is attached
        // only if rvProducts was already assigned in createAll.
        createPaginate(view)
        showLoadingView()
        prepareToLoadData()
    }

    private fun createPaginate(view: View) {
        // requireViewById throws if the layout has no view with the loadingSnackbar id.
        loadingSnackbar = Snackbar.make(
            view.requireViewById(R.id.loadingSnackbar),
            Kite.string[R.string.waiting],
            Snackbar.LENGTH_LONG
        )
        loadingSnackbar?.view?.setBackgroundColor(
            Kite.color[Application.getInstance().appData.currentTheme.snackbarBackgroundColor]
        )

        rvProducts?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Worked example with 2 columns and 50 products loaded: 10 children visible
                // starting at position 40 gives 10 + 40 >= 50, so the next page loads. With only
                // 30 products the totalItemCount >= maxItems check stops it.
                val visibleItemCount = layoutManager!!.childCount
                val totalItemCount = layoutManager!!.itemCount
                val firstVisibleItemPosition = layoutManager!!.findFirstVisibleItemPosition()
                // isLoading and isLastPage stop repeated scroll callbacks from starting
                // overlapping or useless requests.
                if (!isLoading && !isLastPage) {
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= maxItems) {
                        prepareToLoadData()
                    }
                }
            }
        })
    }

    //region ...::: LISTENERS :::...//
    override fun onLoadNewData() {
        // A later page shows the small snackbar so the current list stays visible; the first page
        // uses the full loading view.
        if (startItem > 0) {
            showRefreshSnackBar()
        } else {
            showLoadingView()
        }
        loadLicencesData()
    }

    override fun onRefresh() {
        // A pull during a load is ignored. Otherwise the offset goes back to 0, so the next load
        // clears the list and replaces it.
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            startItem = 0
            validateLoadData()
        }
    }

    private fun loadLicencesData() {
        launch(Dispatchers.IO) {
            // Captured before the request because startItem is advanced after a successful
            // response.
            val firstPage = startItem == 0
            val data =
                CustomerSystemService.getMyLicenses(
                    arrayListOf("lifetime"), startItem, maxItems, true
                )
            if (data.response.success) {
                // Advanced only on success, so a failed page is retried later from the same
                // offset.
                startItem += maxItems
                val list: MutableList<Product> =
                    ArrayList()
                for (license in data.licenses) {
                    list.add(license.product)
                }
                // The adapter holds this same list instance, so the list changes on the main
                // thread, where updateLicencesData tells the adapter.
                withContext(Dispatchers.Main) {
                    // Clearing on the first page makes a refresh replace the list rather than
                    // append to it.
                    if (firstPage) listData?.clear()
                    listData?.addAll(list)
                    updateLicencesData(this@PurchaseHistoryListFragment)
                }
            } else {
                withContext(Dispatchers.Main) {
                    // A failed first page also empties listData before showLicencesError handles
                    // the display.
                    if (firstPage) listData?.clear()
                    showLicencesError(this@PurchaseHistoryListFragment, data)
                }
            }
        }
    }
    //endregion ...::: LISTENERS :::...//

    private fun prepareToLoadData() {
        // Shared entry point for initial, scroll, retry and error-button loads. It does nothing
        // while a load is in progress, which prevents duplicate pages.
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            Logger.d("[ProductListFragment : prepareToLoadData] Executed new product listing")
            // Hides the keyboard before each load.
            UIUtil.hideKeyboard(activity)
            validateLoadData()
        } else {
            Logger.d("[ProductListFragment : prepareToLoadData] Can't executed new product listing")
        }
    }

    private fun showRefreshSnackBar() {
        if (loadingSnackbar != null) {
            loadingSnackbar?.show()
        }
    }

    private fun hideRefreshSnackBar() {
        if (loadingSnackbar != null) {
            loadingSnackbar?.dismiss()
        }
    }

    /**
     * Stops both the page snackbar and the pull spinner. It is internal so that code outside this
     * class can call it when a load finishes.
     */
    internal fun hideExtraLoadingControls() {
        hideRefreshSnackBar()
        swipeRefreshLayout?.isRefreshing = false
    }

    override fun onBtErrorClick() {
        super.onBtErrorClick()
        // Retries go through the same guard as every other load, and they resume from the current
        // startItem.
        prepareToLoadData()
    }

    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()
        prepareToLoadData()
    }

    /**
     * Shows the progress dialog on the calling thread, then logs the analytics event and adds the
     * product to myProductListId off the main thread. updateAddedFavorite receives the result on
     * the main thread.
     */
    private fun onAddFavorite(context: Context?, product: Product) {
        UIUtil.showProgressDialog(context)
        launch(Dispatchers.IO) {

            val referenceProduct = ReferenceProduct(
                product.catalogId,
                product.catalogType,
                product.title,
                product.analyticsCategoryName,
                product.analyticsSubcategoryName,
                product.catalogPlus
            )
            AppEvents.onAddToList(referenceProduct)

            val data = MyProductSystemService.add(product.catalogId, 0, myProductListId, false)

            withContext(Dispatchers.Main) {
                updateAddedFavorite(context, data, this@PurchaseHistoryListFragment)
            }
        }
    }

    /**
     * Removing a product also stops the player if it is playing this product, and stops any
     * download queued for it on this list, before updateRemovedFavorite runs on the main thread.
     */
    private fun onRemoveFavorite(context: Context?, product: Product) {
        UIUtil.showProgressDialog(context)
        launch(Dispatchers.IO) {
            val referenceProduct = ReferenceProduct(
                product.catalogId,
                product.catalogType,
                product.title,
                product.analyticsCategoryName,
                product.analyticsSubcategoryName,
                product.catalogPlus
            )
            AppEvents.onRemoveFromList(referenceProduct)

            val data = MyProductSystemService.remove(product.catalogId, 0, myProductListId)
            PlayerSystemService.stopIfListen(
                catalogType = product.catalogType,
                catalogId = product.catalogId,
            )
            val item =
                DownloadQueueSystemService.getByCatalogItem(
                    product.catalogId,
                    product.catalogType,
                    0,
                    myProductListId,
                    product.engine
                )

            DownloadBackgroundService.actionStop(
                Application.getInstance(),
                item.id
            )

            withContext(Dispatchers.Main) {
                updateRemovedFavorite(context, data, this@PurchaseHistoryListFragment)
            }
        }
    }

    /**
     * After the files are removed, the whole adapter refreshes so rows can show the new download
     * state.
     */
    private fun deleteMyProduct(product: Product) {
        launch(Dispatchers.IO) {
            MyProductSystemService.removeFilesByProduct(product)
            withContext(Dispatchers.Main) { adapter.notifyDataSetChanged() }
        }
    }

    companion object {
        /**
         * Sets no arguments bundle, so showBackButton keeps its default of true.
         */
        fun newInstance(): PurchaseHistoryListFragment {
            return PurchaseHistoryListFragment()
        }

        /**
         * The key must match the one read in onGetArguments.
         */
        fun newInstance(showBackButton: Boolean): PurchaseHistoryListFragment {
            val purchaseHistoryListFragment = PurchaseHistoryListFragment()
            val bundle = Bundle()
            bundle.putBoolean("showBackButton", showBackButton)
            purchaseHistoryListFragment.arguments = bundle

            return purchaseHistoryListFragment
        }
    }
}
