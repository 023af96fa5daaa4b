/*
 * Keeps the start screen's marketplace list and the user's current choice as two state flows, both
 * null until set. Each load copies the non-hidden marketplaces from the shared application core
 * and marks the load as loaded, while selecting a marketplace only stores the choice.
 */
package br.com.brisatia.ubookapp.ui.start.marketplace.viewmodels

import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Marketplace
import com.brisatia.enumerator.LoadStateEnum
import kotlinx.coroutines.flow.MutableStateFlow

class StartMarketplaceViewModel : BaseViewModel() {

    val listData: MutableStateFlow<ArrayList<Marketplace>?> by lazy {
        MutableStateFlow(null)
    }

    val marketplace: MutableStateFlow<Marketplace?> by lazy {
        MutableStateFlow(null)
    }

    // -------------------------------------------
    // BaseViewModel: Overrides
    // -------------------------------------------
    override fun onLoadNewData() {
        super.onLoadNewData()
        // Filtering returns a List, so the result is copied into a new ArrayList to match the
        // flow's type; an empty result still replaces null with an empty list.
        listData.value = ApplicationCore.shared().marketplaceList
            .filter { !it.hidden }
            .let { ArrayList(it) }
        setRemoteDataLoadState(LoadStateEnum.LOADED)
    }
    override fun needLoadNewData(): Boolean {
        return true
    }

    // -------------------------------------------
    // Selecionar um Marketplace
    // -------------------------------------------
    fun selectMarketplace(marketplace: Marketplace) {
        this.marketplace.value = marketplace
    }
}
