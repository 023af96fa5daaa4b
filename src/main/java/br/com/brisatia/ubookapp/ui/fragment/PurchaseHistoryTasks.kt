package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.widget.Toast
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.LicensesResult
import com.brisatia.domain.MyProductResult
import com.brisatia.domain.Response
import com.brisatia.enumerator.LoadStateEnum
import com.cioccarellia.kite.Kite

// The library's answers, on the main thread.

/** A page of licences arrived: the list shows it, and a short page was the last one. */
fun updateLicencesData(fragment: PurchaseHistoryListFragment) {
    fragment.remoteDataLoadState = LoadStateEnum.LOADED
    fragment.hideExtraLoadingControls()
    // A list shorter than startItem ends paging. listData must be non-null here.
    fragment.isLastPage = fragment.listData!!.size < fragment.startItem
    fragment.adapter.notifyDataSetChanged()
    // The empty view replaces the list only when no item arrived at all.
    if (fragment.listData!!.isEmpty()) fragment.showEmptyView() else fragment.showContentView()
}

/** A page failed: with nothing shown yet the error view (for the network or not) offers a retry. */
fun showLicencesError(fragment: PurchaseHistoryListFragment, result: LicensesResult) {
    // Returning to NOT_LOADED allows the next load attempt to start.
    fragment.remoteDataLoadState = LoadStateEnum.NOT_LOADED
    fragment.hideExtraLoadingControls()
    when {
        // With items already shown, the list stays and a toast reports the message.
        fragment.listData!!.isNotEmpty() -> Toast.makeText(fragment.requireContext(), result.response.message, Toast.LENGTH_SHORT).show()
        result.response.message == Response.CONNECTION_ERROR -> fragment.showNetworkErrorView()
        else -> fragment.showErrorView()
    }
}

/**
 * Adding and removing share one handler: success redraws the list, and failure shows the backend's
 * message.
 */
fun updateAddedFavorite(context: Context?, result: MyProductResult, fragment: PurchaseHistoryListFragment) = updateFavorite(context, result, fragment)

fun updateRemovedFavorite(context: Context?, result: MyProductResult, fragment: PurchaseHistoryListFragment) = updateFavorite(context, result, fragment)

/** The list's icon follows the backend's answer, kept in the local list. */
private fun updateFavorite(context: Context?, result: MyProductResult, fragment: PurchaseHistoryListFragment) {
    UIUtil.hideProgressDialog()
    if (result.response.success) {
        fragment.adapter.notifyDataSetChanged()
    } else if (context != null) {
        UIUtil.showErrorDialog(context, Kite.string[R.string.dialog_title], result.response.message)
    }
}
