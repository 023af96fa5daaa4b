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
fun updateLicencesData(f: PurchaseHistoryListFragment) {
    f.remoteDataLoadState = LoadStateEnum.LOADED
    f.hideExtraLoadingControls()
    f.isLastPage = f.listData!!.size < f.startItem
    f.adapter.notifyDataSetChanged()
    if (f.listData!!.isEmpty()) f.showEmptyView() else f.showContentView()
}

/** A page failed: with nothing shown yet the error view (for the network or not) offers a retry. */
fun showLicencesError(f: PurchaseHistoryListFragment, result: LicensesResult) {
    f.remoteDataLoadState = LoadStateEnum.NOT_LOADED
    f.hideExtraLoadingControls()
    when {
        f.listData!!.isNotEmpty() -> Toast.makeText(f.requireContext(), result.response.message, Toast.LENGTH_SHORT).show()
        result.response.message == Response.CONNECTION_ERROR -> f.showNetworkErrorView()
        else -> f.showErrorView()
    }
}

fun updateAddedFavorite(context: Context?, result: MyProductResult, f: PurchaseHistoryListFragment) = updateFavorite(context, result, f)

fun updateRemovedFavorite(context: Context?, result: MyProductResult, f: PurchaseHistoryListFragment) = updateFavorite(context, result, f)

/** The list's icon follows the backend's answer, kept in the local list. */
private fun updateFavorite(context: Context?, result: MyProductResult, f: PurchaseHistoryListFragment) {
    UIUtil.hideProgressDialog()
    if (result.response.success) {
        f.adapter.notifyDataSetChanged()
    } else if (context != null) {
        UIUtil.showErrorDialog(context, Kite.string[R.string.dialog_title], result.response.message)
    }
}
