package br.com.brisatia.ubookapp.ui.activity

import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.PurchaseHistoryListFragment

/** The library: the products the customer holds for good. */
class PurchaseHistoryActivity : BaseActivity() {
    /**
     * Each call builds a new fragment instance.
     */
    override fun getFragmentInstance(): BaseFragment = PurchaseHistoryListFragment.newInstance(true)
}
