package br.com.brisatia.ubookapp.ui.product.details.adapters

import android.app.AlertDialog
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.systemservice.ProductSystemService
import com.cioccarellia.kite.Kite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The product-details list's background work.

/** Loads the other editions of the product's series and offers them; choosing one opens its details. */
suspend fun loadMoreEditions(adapter: ProductDetailsAdapter) {
    // The fetch runs on the caller's dispatcher; only the UI part switches to Main.
    val result = ProductSystemService.getSerieProducts(adapter.product.serieId)
    // The product itself is left out of its editions.
    val editions = result.products.filter { it.catalogId != adapter.product.catalogId }
    withContext(Dispatchers.Main) {
        // Without a context, neither the error nor the dialog is shown.
        val context = adapter.context ?: return@withContext
        if (!result.response.success) {
            UIUtil.showErrorDialog(context, Kite.string[R.string.dialog_title], result.response.message)
            return@withContext
        }
        // The size is set before the dialog. When there are no other editions, the dialog has no
        // items.
        adapter.setSeriesProductsListSize(editions.size)
        AlertDialog.Builder(context).setTitle(R.string.product_details_more_editions)
            .setItems(editions.map { it.title }.toTypedArray()) { _, which ->
                AppUtil.goToProductDetailsActivity(context, editions[which], adapter.refAction, adapter.refScreen, adapter.refSearch)
            }
            .show()
    }
}

/** After the product's files were removed: the download row shows it, and the progress dialog closes. */
fun ProductDetailsAdapter.updateRemovedFilesOnMain() {
    notifyDataSetChanged()
    UIUtil.hideProgressDialog()
}
