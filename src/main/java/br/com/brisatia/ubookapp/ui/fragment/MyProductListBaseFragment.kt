/*
 * Shows the customer's saved products as a grid. createAll builds the adapter over a shared
 * products list, and its item actions remove an item from the list, download, cancel a download or
 * delete files. The first onFragmentVisible shows the local copy at once and then asks the backend
 * for the list, re-reading the repository when the call returns. Filtering by catalogue type and
 * by search terms both end in refreshLocalOnly, which refills products in place and notifies the
 * adapter. Subclasses supply the search terms, the access source and the loading controls through
 * the open members.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.PurchaseHistoryListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The customer's list ("my products") of the catalogue types in [filterCatalogType]: the local
 * list first, then the backend's; narrowed by the filter dialog and by the search terms.
 */
open class MyProductListBaseFragment : BaseFragment() {

    val currentTheme: BaseTheme get() = Application.instance.appData.currentTheme

    val loadingViewProgressBarColor: Int get() = currentTheme.loadingAnimationColor

    /** The catalogue types of the screen; the filter dialog picks among them. */
    var filterCatalogType: MutableList<String>? = ArrayList()

    /**
     * The types ticked in the filter dialog. An empty list means every type in filterCatalogType.
     */
    private var chosenTypes: List<String> = emptyList()

    /**
     * The list id given to the repository, the services and the adapter: -2 when
     * isPequenosLeitores() is true, otherwise -1.
     */
    private val listId: Long get() = if (EnvironmentHelper.isPequenosLeitores()) -2L else -1L

    /**
     * This is the list handed to the adapter. refreshLocalOnly clears and refills it in place and
     * then notifies the adapter.
     */
    private val products = ArrayList<Product>()

    private lateinit var productsAdapter: PurchaseHistoryListAdapter

    /**
     * onFragmentVisible runs on every resume, so this flag lets only the first call load.
     */
    private var loaded = false

    open fun getTabName(): String? = null

    open val searchTerms: String get() = ""

    open val myProductAccessSource: String get() = ""

    open fun lockControls(lock: Boolean) {}

    open fun hideExtraLoadingControls() {}

    open fun showRemoteLoadingView(show: Boolean) {}

    override fun createAll(view: View) {
        super.createAll(view)
        productsAdapter = PurchaseHistoryListAdapter(requireContext(), products, R.layout.list_item_purchase_history_item, listId)
        productsAdapter.listener = object : PurchaseHistoryListAdapter.PurchaseHistoryListListener {
            override fun onItemClick(view: View, product: Product) = AppUtil.goToProductDetailsActivity(
                view.context, product, ReferenceAction("my-list", "minha lista"), ReferenceScreen("my-list", getScreenNameForAnalytics()), null
            )

            override fun onAddToMyProductListClick(view: View, product: Product) {
                // The progress dialog stays up until the removal returns. The grid is then re-read
                // from the local repository.
                UIUtil.showProgressDialog(context)
                launch(Dispatchers.IO) {
                    // Every item shown comes from findByListId(listId), so on this screen the list
                    // button removes the product.
                    MyProductSystemService.remove(product.catalogId, 0, listId)
                    withContext(Dispatchers.Main) {
                        UIUtil.hideProgressDialog()
                        refreshLocalOnly()
                    }
                }
            }

            override fun onDownloadClick(view: View, product: Product) = DownloadSystemService.download(
                requireContext(), product, 0L, myProductAccessSource, listId, null, null, null, null, null,
            )

            override fun onCancelClick(view: View, product: Product) = DownloadSystemService.cancelDownload(
                requireContext(), DownloadQueueSystemService.getByCatalogItem(product.catalogId, product.catalogType, 0, listId, product.engine),
            )

            override fun onDeleteClick(view: View, product: Product) {
                launch(Dispatchers.IO) {
                    MyProductSystemService.removeFilesByProduct(product)
                    // The product stays in the list; only the rows are redrawn after its files are
                    // removed.
                    withContext(Dispatchers.Main) { productsAdapter.notifyDataSetChanged() }
                }
            }
        }
        view.requireViewById<RecyclerView>(R.id.rvMyProducts).apply {
            // The column count is the width from convertPixelsToDp divided by 160, at least 1. For
            // example, 411 gives 2 columns and 800 gives 5.
            layoutManager = GridLayoutManager(context, (UIUtil.convertPixelsToDp(context, UIUtil.screenWidth) / 160).toInt().coerceAtLeast(1))
            adapter = productsAdapter
        }
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        if (!loaded) {
            loaded = true
            // The local copy is shown first so the grid fills at once while refresh waits on the
            // backend.
            refreshLocalOnly()
            refresh()
        }
    }

    /** Shows the local list, narrowed by the chosen types and the search terms. */
    fun refreshLocalOnly() {
        // With nothing chosen, every type of the screen passes. If filterCatalogType is also empty
        // or null, the type test is switched off.
        val types = chosenTypes.ifEmpty { filterCatalogType.orEmpty() }
        // Blank terms match every title, because contains("") is true. The match ignores case, so
        // " harry " matches "Harry Potter". A null title matches only blank terms.
        val terms = searchTerms.trim()
        products.clear()
        products.addAll(MyProductRepository.findByListId(listId).filter { product ->
            (types.isEmpty() || product.catalogType in types) && product.title.orEmpty().contains(terms, ignoreCase = true)
        })
        // products is cleared and refilled in place, so the adapter is told to redraw.
        productsAdapter.notifyDataSetChanged()
        // The search, the filter and the library shortcut stay; the empty state shows in place of the list.
        showContentView()
        // The empty view and the grid are set opposite each other after showContentView, so
        // exactly one of them shows.
        view?.findViewById<View>(R.id.emptyView)?.isVisible = products.isEmpty()
        view?.findViewById<View>(R.id.rvMyProducts)?.isVisible = products.isNotEmpty()
    }

    /** Brings the list from the backend, then shows it. */
    fun refresh() {
        showRemoteLoadingView(true)
        // The controls stay locked until the backend call returns on the main thread.
        lockControls(true)
        launch(Dispatchers.IO) {
            // The return value is not used. The grid is re-read from the repository afterwards,
            // not taken from this call.
            MyProductSystemService.getMyProducts(listId)
            withContext(Dispatchers.Main) {
                showRemoteLoadingView(false)
                lockControls(false)
                hideExtraLoadingControls()
                refreshLocalOnly()
            }
        }
    }

    /** Searches the list for the terms of the search field. */
    suspend fun performSearch(searchField: TextView?) = withContext(Dispatchers.Main) { refreshLocalOnly() }

    /** Lets the customer choose which of the screen's catalogue types to show. */
    fun showFilterDialog() {
        val types = filterCatalogType.orEmpty()
        // If nothing was chosen yet every box starts ticked; otherwise only the chosen types are
        // ticked.
        val checked = BooleanArray(types.size) { chosenTypes.isEmpty() || types[it] in chosenTypes }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.my_products_filter_title)
            .setMultiChoiceItems(types.map { catalogTypeName(it) }.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(R.string.dialog_ok_button) { _, _ ->
                chosenTypes = types.filterIndexed { index, _ -> checked[index] }
                // Unticking every box leaves chosenTypes empty, which refreshLocalOnly reads as
                // all types.
                refreshLocalOnly()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun catalogTypeName(catalogType: String): String {
        // Looks up a string named catalog_type_ followed by the type with dashes turned into
        // underscores, so "audio-book" looks for catalog_type_audio_book. getIdentifier returns 0
        // when there is no such string, and then the raw type is shown.
        val name = resources.getIdentifier("catalog_type_" + catalogType.replace('-', '_'), "string", requireContext().packageName)
        return if (name == 0) catalogType else getString(name)
    }
}
