/*
 * Schedules when the "nps" event is next due and reports a submitted rating to observers. Each
 * load stores a 30-day expiry under "nps". Submitting a rating later writes 90 or 180 days under
 * the same name and pushes LOAD_SUCCESS into data.
 */
package br.com.brisatia.ubookapp.ui.nps.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import com.brisatia.domain.Response
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.SharedDataHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

class NetPromotingScoreViewModel : BaseViewModel() {

    /**
     * Stays null until submitNPS publishes a LOAD_SUCCESS value; nothing else in this class writes
     * it.
     */
    val data by lazy {
        MutableStateFlow<NetPromotingScoreData?>(null)
    }

    /**
     * The seconds in a day: 24 * 3600 = 86400, as setEventExpireSecondsByName counts.
     */
    private val oneDaySeconds = 24 * 3600

    open class NetPromotingScoreData : BaseViewModelData {
        constructor(status: ViewModelDataStatusEnum) : super(status, null)
        constructor(status: ViewModelDataStatusEnum, response: Response) : super(status, response)
    }

    override fun onLoadNewData() {
        super.onLoadNewData()
        startNPS()
    }

    /**
     * The two coroutines are independent: the expiry write runs on the IO dispatcher and the state
     * update on the scope's own context, so observers may see success before the write finishes.
     */
    fun submitNPS(rating: Int) {
        launch(Dispatchers.IO) {
            SharedDataHelper.setEventExpireSecondsByName("nps", this@NetPromotingScoreViewModel.secondsToNextOpenByRating(rating))
        }

        launch {
            data.value = NetPromotingScoreData(ViewModelDataStatusEnum.LOAD_SUCCESS)
            remoteDataLoadState = LoadStateEnum.LOADED
        }
    }

    /**
     * Runs on every load and stores 30 days (2592000 s) under the same "nps" name that submitNPS
     * uses.
     */
    private fun startNPS() {
        launch(Dispatchers.IO) {
            SharedDataHelper.setEventExpireSecondsByName("nps", secondsToNextOpenByCancel())
        }
    }

    /**
     * A rating of 9 or more gives 180 days (180 * 86400 = 15552000 s). Any lower value, including
     * zero or a negative number, gives 90 days (7776000 s).
     */
    internal fun secondsToNextOpenByRating(rating: Int): Int {
        return if (rating > 8) 180 * oneDaySeconds else 90 * oneDaySeconds
    }

    private fun secondsToNextOpenByCancel(): Int {
        return 30 * oneDaySeconds
    }

    /**
     * Returns true unconditionally, so the base class is always told that new data is needed.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

}
