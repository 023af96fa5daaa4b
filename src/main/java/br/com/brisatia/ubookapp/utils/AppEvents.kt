package br.com.brisatia.ubookapp.utils

/** Analytics events, handed on to the same-named members of the analytics facades. */
object AppEvents {

    fun onForgetPassword() {
        FacebookUtils.onForgetPassword()
    }

    fun onSwitchedMarketplace(currentMarketplaceId: String, nextMarketplaceId: String) {
        FacebookUtils.onSwitchedMarketplace(currentMarketplaceId, nextMarketplaceId)
    }
}
