package br.com.brisatia.ubookapp.web

import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.systemservice.CustomerSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The web popup's background work.

/** Reloads the customer's data after the page changed it. */
suspend fun updateCustomerDataInBackground() {
    // Runs on the caller's dispatcher; only the dialog step switches to Main.
    CustomerSystemService.getData()
    AppEvents.onCustomerDataChanged()
    withContext(Dispatchers.Main) { hideProgressDialog() }
}

/** Starts the signed-in app again, with the customer's data reloaded first when asked. */
suspend fun resetInBackground(reloadCustomer: Boolean, webAppInterface: WebAppInterface) {
    if (reloadCustomer) {
        CustomerSystemService.getData()
        AppEvents.onCustomerDataChanged()
    }
    // The popup closes before the signed-in start is relaunched as a new task.
    withContext(Dispatchers.Main) {
        hideProgressDialog()
        webAppInterface.close()
        AppUtil.goToMainActivity(webAppInterface.context)
    }
}

fun hideProgressDialog() = UIUtil.hideProgressDialog()
