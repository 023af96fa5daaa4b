/*
 * Hosts the product details screen. newIntent packs the product, its reference action and its
 * reference screen as extras, and the base activity's fragment is built from those same extras.
 */
package br.com.brisatia.ubookapp.ui.product.details.views.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsFragment
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

class ProductDetailsActivity : BaseActivity() {
    companion object {
        /**
         * The extras come from ProductDetailsFragment.arguments, so the fragment reads back the
         * keys it wrote.
         */
        fun newIntent(context: Context, product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?): Intent =
            Intent(context, ProductDetailsActivity::class.java).putExtras(ProductDetailsFragment.arguments(product, refAction, refScreen))
    }

    /**
     * Falls back to an empty Bundle when the activity was started without extras.
     */
    override fun getFragmentInstance(): BaseFragment = ProductDetailsFragment.newInstance(intent.extras ?: Bundle())
}
