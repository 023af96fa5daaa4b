/*
 * Opens the marketplace list screen. Callers start it with the explicit intent from newIntent, and
 * the activity's override of the BaseActivity hook returns a MarketplaceListFragment.
 */
package br.com.brisatia.ubookapp.ui.start.marketplace.views.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.marketplace.views.MarketplaceListFragment

class MarketplaceListActivity : BaseActivity() {
    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, MarketplaceListActivity::class.java)
        }
    }

    /**
     * Builds a new fragment on every call instead of keeping one.
     */
    override fun getFragmentInstance(): BaseFragment {
        return MarketplaceListFragment.newInstance()
    }


}
