/*
 * Keeps the login form's username and password in a state flow and reports loading as finished
 * without fetching anything.
 */
package br.com.brisatia.ubookapp.ui.start.login.viewmodels

import br.com.brisatia.ubookapp.model.StartLogin
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import com.brisatia.enumerator.LoadStateEnum
import kotlinx.coroutines.flow.MutableStateFlow

class StartLoginViewModel : BaseViewModel() {

    val startLogin: MutableStateFlow<StartLogin?> by lazy { MutableStateFlow(null) }

    override fun onLoadNewData() {
        super.onLoadNewData()
        setRemoteDataLoadState(LoadStateEnum.LOADED)
    }

    override fun needLoadNewData(): Boolean = true

    fun loginUsernameUpdate(updated: String) {
        // Mutates the held object in place, so the flow's value stays the same reference and
        // collectors are not notified.
        startLogin.value?.username = updated
    }

    fun loginPasswordUpdate(updated: String) {
        startLogin.value?.password = updated
    }

    init {
        // Gives the update methods' safe calls an object to write into.
        startLogin.value = StartLogin("", "")
    }

}
