package br.com.brisatia.ubookapp.ui.base.viewmodels

import androidx.lifecycle.ViewModel
import com.brisatia.enumerator.LoadStateEnum
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * Base of the screens' view models: a coroutine scope on the main thread that ends with the view
 * model, and the load state. A screen becoming visible loads the data once when
 * [needLoadNewData], and again each time when [canReloadData].
 */
open class BaseViewModel : ViewModel(), CoroutineScope {

    /**
     * With a SupervisorJob, one failing child does not cancel the others or the scope.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    /**
     * The setter is renamed on the JVM because it would clash with setRemoteDataLoadState below,
     * which has the same JVM signature.
     */
    @set:JvmName("changeRemoteDataLoadState")
    var remoteDataLoadState = LoadStateEnum.NOT_LOADED

    fun setRemoteDataLoadState(state: LoadStateEnum) {
        remoteDataLoadState = state
    }

    open fun needLoadNewData(): Boolean = false

    open fun canReloadData(): Boolean = false

    open fun onLoadNewData() {
        remoteDataLoadState = LoadStateEnum.LOADING
    }

    /**
     * While a load is LOADING nothing starts, so a load in progress is never started twice.
     */
    fun onFragmentVisible() {
        if (remoteDataLoadState == LoadStateEnum.NOT_LOADED && needLoadNewData()
            || remoteDataLoadState == LoadStateEnum.LOADED && canReloadData()
        ) {
            onLoadNewData()
        }
    }

    fun onFragmentNotVisible() {}

    override fun onCleared() {
        // Ends every coroutine launched on this view model.
        cancel()
        super.onCleared()
    }
}
