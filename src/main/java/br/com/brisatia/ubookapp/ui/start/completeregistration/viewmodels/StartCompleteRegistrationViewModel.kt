/*
 * Holds the e-mail typed on the complete-registration screen and marks loading finished at once,
 * since no data is fetched.
 */
package br.com.brisatia.ubookapp.ui.start.completeregistration.viewmodels

import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import com.brisatia.enumerator.LoadStateEnum
import kotlinx.coroutines.flow.MutableStateFlow

class StartCompleteRegistrationViewModel : BaseViewModel() {

    /**
     * This stays null until the first emailUpdate, and the fragment turns null into an empty
     * string.
     */
    val email : MutableStateFlow<String?> by lazy {
        MutableStateFlow(null)
    }

    override fun onLoadNewData() {
        super.onLoadNewData()

        setRemoteDataLoadState(LoadStateEnum.LOADED)
    }

    override fun needLoadNewData(): Boolean = true

    fun emailUpdate(updated : String){
        email.value = updated
    }

}
