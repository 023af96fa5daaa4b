package br.com.brisatia.ubookapp.utils

import com.brisatia.core.ApplicationCore
import com.brisatia.helper.CustomerHelper

/*** Util for events.
 */
object EventUtil {

    /**
     * @param params        the params hash map to be filled with default data.
     * @param useStringType <code>true</code> to store marketplace id and subscription state as strings, <code>false</code> to store them as long and boolean.
     */
    fun appendDefaultDataToParams(params: HashMap<String, Any>, useStringType: Boolean) {
        val customer = ApplicationCore.shared().customer

        val marketPlaceName: String = customer.marketplace
        // With useStringType the id is stored as its text, for example 12 becomes "12"; otherwise
        // the raw value goes in as it is.
        val marketPlaceId: Any = if (useStringType) customer.marketplaceId.toString() else customer.marketplaceId
        // As strings the state is "YES" or "NO"; otherwise it is stored as a Boolean.
        val hasAppSubscription: Any = if (useStringType) if (CustomerHelper.isAppSubscriptionActive()) "YES" else "NO" else CustomerHelper.isAppSubscriptionActive()

        // put overwrites any values the caller already stored under these three keys.
        params.put("marketplace_name", marketPlaceName)
        params.put("marketplace_id", marketPlaceId)
        params.put("has_active_subscription", hasAppSubscription)
    }
}
