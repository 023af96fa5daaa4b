/*
 * Holds the state of a two-step phone login screen: the area code, number and SMS activation code
 * text, which step is shown, and the countdown text and whether it is visible. Each value is a
 * MutableStateFlow that init seeds with empty strings or true, so callers that unwrap with !! get
 * a value; the update and toggle methods write straight into those flows.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.viewmodels

import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import com.brisatia.enumerator.LoadStateEnum
import kotlinx.coroutines.flow.MutableStateFlow

class StartLoginMobileViewModel : BaseViewModel() {

    val loginPhoneDDD by lazy { MutableStateFlow<String?>(null) }

    val loginPhoneNumber by lazy { MutableStateFlow<String?>(null) }

    val activationCode by lazy { MutableStateFlow<String?>(null) }

    val containerStepOne by lazy { MutableStateFlow<Boolean?>(null) }

    val fullTimeUntilSmsReach by lazy { MutableStateFlow<String?>(null) }

    val timeUntilSmsReach by lazy { MutableStateFlow<String?>(null) }

    val showTime by lazy { MutableStateFlow<Boolean?>(null) }

    init {
        loginPhoneDDD.value = ""
        loginPhoneNumber.value = ""
        activationCode.value = ""
        containerStepOne.value = true
        fullTimeUntilSmsReach.value = ""
        timeUntilSmsReach.value = ""
        showTime.value = true
    }

    /**
     * Nothing is fetched here; once the base call returns, the state is marked LOADED at once, and
     * needLoadNewData answers true on every check.
     */
    override fun onLoadNewData() {
        super.onLoadNewData()
        remoteDataLoadState = LoadStateEnum.LOADED
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    fun dddUpdate(updated: String) {
        this.loginPhoneDDD.value = updated
    }

    fun cellPhoneUpdate(updated: String) {
        this.loginPhoneNumber.value = updated
    }

    fun activationCodeUpdate(updated: String) {
        this.activationCode.value = updated
    }

    fun toggleContainer() {
        // Relies on init having set containerStepOne; the fragment passes this value to the page
        // as isStep1, so each call switches between the two steps.
        this.containerStepOne.value = !this.containerStepOne.value!!
    }

    /**
     * Flips showTime; it relies on init having set a non-null value.
     */
    fun toggleShowTime() {
        this.showTime.value = !this.showTime.value!!
    }

}
