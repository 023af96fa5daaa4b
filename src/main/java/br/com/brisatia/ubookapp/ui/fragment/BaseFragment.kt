/*
 * Gives every screen a shared frame. onCreateView wraps the screen's layout in fragment_base,
 * beside the loading, error, network-error and empty views. onViewCreated passes the arguments to
 * onGetArguments and then calls createAll. The lifecycle callbacks keep the fragment on the event
 * bus between start and stop, report the screen view and call onFragmentVisible on resume, and
 * cancel the coroutine scope on destroy. Subclasses drive loading through needLoadNewData,
 * validateLoadData and onLoadNewData, and switch the visible state with the show methods.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.FacebookUtils
import com.brisatia.enumerator.LoadStateEnum
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus
import kotlin.coroutines.CoroutineContext

/**
 * Base of the app's screens: a coroutine scope on the main thread that ends with the fragment, the
 * screen's layout inside the loading, error and empty views of `fragment_base`, its toolbar (the
 * layout's `toolbar`, when it has one) and the remote load state.
 */
abstract class BaseFragment : Fragment(), CoroutineScope {

    /**
     * With SupervisorJob, one failing launched coroutine does not cancel the others. The job is
     * cancelled in onDestroy, so work launched here ends with the fragment.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    /**
     * In this class only validateLoadData moves this off NOT_LOADED. Subclasses set LOADED, or set
     * NOT_LOADED again, when their load ends, and that is what lets a retry load again.
     */
    var remoteDataLoadState = LoadStateEnum.NOT_LOADED

    val isLoading: Boolean get() = remoteDataLoadState == LoadStateEnum.LOADING

    /** The layout to inflate; 0 when the screen builds its own view. */
    open fun getFragmentLayout(): Int = 0

    open fun getScreenNameForAnalytics(): String = javaClass.simpleName

    open fun getScreenTypeForAnalytics(): String = ""

    open fun registerForEventBus(): Boolean = false

    open fun needLoadNewData(): Boolean = false

    open fun onLoadNewData() {}

    /** Loads the data when it is not loaded and the screen needs it. */
    fun validateLoadData() {
        // LOADING is set before onLoadNewData, so a second call made while the load runs, such as
        // a resume followed by an error click, does nothing.
        if (remoteDataLoadState == LoadStateEnum.NOT_LOADED && needLoadNewData()) {
            remoteDataLoadState = LoadStateEnum.LOADING
            onLoadNewData()
        }
    }

    /** Reads the screen's arguments, before [createAll]. */
    open fun onGetArguments(arguments: Bundle) {}

    /** Sets up the screen's views, as the view is created. */
    open fun createAll(view: View) {}

    open fun onBtErrorClick() {}

    open fun onBtNetworkErrorClick() {}

    /** Whether the default back may run. */
    open fun onBackPressed(): Boolean = true

    open fun onFragmentVisible() {}

    open fun onFragmentNotVisible() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returning null gives no view unless a subclass overrides onCreateView. In that case the
        // toolbar and show methods find nothing, because they go through view?.
        if (getFragmentLayout() == 0) return null
        val base = inflater.inflate(R.layout.fragment_base, container, false)
        // The screen's layout is attached inside baseContent, so its views are found under the
        // returned base view.
        inflater.inflate(getFragmentLayout(), base.requireViewById<ViewGroup>(R.id.baseContent), true)
        base.requireViewById<View>(R.id.btError).setOnClickListener { onBtErrorClick() }
        base.requireViewById<View>(R.id.btNetworkError).setOnClickListener { onBtNetworkErrorClick() }
        return base
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are read before createAll so that set-up can use them. onGetArguments is
        // skipped when there are no arguments.
        arguments?.let { onGetArguments(it) }
        createAll(view)
    }

    fun setupToolbar(@StringRes title: Int) = setupToolbar(getString(title))

    fun setupToolbar(title: String) {
        val toolbarTitle = view?.findViewById<TextView>(R.id.tvToolbarTitle)
        // A custom title view in the layout wins; otherwise the Toolbar's own title is set. With
        // neither view, nothing happens.
        if (toolbarTitle != null) toolbarTitle.text = title else view?.findViewById<Toolbar>(R.id.toolbar)?.title = title
    }

    fun showToolbarBackButton(show: Boolean) {
        view?.findViewById<Toolbar>(R.id.toolbar)?.apply {
            if (show) {
                setNavigationIcon(R.drawable.ic_toolbar_back)
                setNavigationContentDescription(R.string.accessibility_back_button)
                // The arrow goes through the activity's back dispatcher, so it acts exactly like
                // the system back.
                setNavigationOnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
            } else {
                navigationIcon = null
            }
        }
    }

    fun showLoadingView() = showState(R.id.loadingView)

    fun showContentView() = showState(R.id.baseContent)

    fun showErrorView() = showState(R.id.errorView)

    fun showNetworkErrorView() = showState(R.id.networkErrorView)

    fun showEmptyView() = showState(R.id.emptyView)

    private fun showState(shown: Int) {
        // Exactly one of the five views ends up visible. Ids missing from the layout are skipped.
        for (id in listOf(R.id.baseContent, R.id.loadingView, R.id.errorView, R.id.networkErrorView, R.id.emptyView)) {
            view?.findViewById<View>(id)?.isVisible = id == shown
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop. registerForEventBus must return the same value at
        // start and at stop to keep the pair balanced.
        if (registerForEventBus()) EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // The name and type are read on every resume, so a subclass whose name depends on loaded
        // data reports the value it holds at that moment.
        FacebookUtils.onScreenView(getScreenNameForAnalytics(), getScreenTypeForAnalytics(), null)
        onFragmentVisible()
    }

    override fun onPause() {
        onFragmentNotVisible()
        super.onPause()
    }

    override fun onStop() {
        if (registerForEventBus()) EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        // Cancels the scope's job, which stops every coroutine launched from the fragment.
        cancel()
        super.onDestroy()
    }
}
