/*
 * Holds sign-up form state in flows. startSignUp carries one StartSignUp object, and each update
 * method changes that object's fields in place without assigning a new flow value. acceptance
 * holds the terms toggle.
 */
package br.com.brisatia.ubookapp.ui.start.signup.viewmodel

import br.com.brisatia.ubookapp.model.StartSignUp
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel

import com.brisatia.enumerator.LoadStateEnum

import kotlinx.coroutines.flow.MutableStateFlow

class StartSignUpViewModel(): BaseViewModel() {

    val startSignUp: MutableStateFlow<StartSignUp?> by lazy { MutableStateFlow<StartSignUp?>(null) }
    var acceptance = MutableStateFlow(false)

    /**
     * Seeds the flow with an all-empty form, so the safe calls in the update methods find an
     * object to edit.
     */
    init {
        startSignUp.value = StartSignUp(
            nickname = "",
            password = "",
            passwordConfirm = "",
            username = ""
        )
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    /**
     * The view model always reports needing data. Loading does no remote work: after the base step
     * it only sets the state to LOADED.
     */
    override fun onLoadNewData() {
        super.onLoadNewData()
        remoteDataLoadState = LoadStateEnum.LOADED
    }

    fun signUpNicknameUpdate(updated: String) {
        startSignUp.value?.nickname = updated
    }

    fun signUpUsernameUpdate(updated: String) {
        startSignUp.value?.username = updated
    }

    fun signUpPasswordUpdate(updated: String) {
        startSignUp.value?.password = updated
    }

    fun signUpPasswordConfirmUpdate(updated: String) {
        startSignUp.value?.passwordConfirm = updated
    }

    /**
     * Inverts the current value, so calls alternate true and false, starting from false.
     */
    fun toggleAcceptance() {
        this.acceptance.value = !acceptance.value
    }



}
