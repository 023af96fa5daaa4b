/*
 * Forwards each app event to FacebookUtils. Only onCustomerDataChanged also notifies
 * CrashlyticsUtils, after Facebook.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen

/** Analytics events, handed on to the same-named members of the analytics facades. */
object AppEvents {

    fun onForgetPassword() {
        FacebookUtils.onForgetPassword()
    }

    fun onSwitchedMarketplace(currentMarketplaceId: String, nextMarketplaceId: String) {
        FacebookUtils.onSwitchedMarketplace(currentMarketplaceId, nextMarketplaceId)
    }

    fun onCustomerDataChanged() {
        FacebookUtils.onCustomerDataChanged()
        CrashlyticsUtils.onCustomerDataChanged()
    }

    /**
     * The reference product may be null; it is forwarded as is.
     */
    fun onAddToList(refProduct: ReferenceProduct?) {
        FacebookUtils.onAddToList(refProduct)
    }

    fun onRemoveFromList(refProduct: ReferenceProduct?) {
        FacebookUtils.onRemoveFromList(refProduct)
    }

    /**
     * planName and both references may be null and are forwarded unchanged.
     */
    fun onPlanView(planId: String, planName: String?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        FacebookUtils.onPlanView(planId, planName, refAction, refScreen)
    }
}
