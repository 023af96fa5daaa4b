package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/** Base of the app's screens: a coroutine scope on the main thread that ends with the fragment. */
abstract class BaseFragment : Fragment(), CoroutineScope {

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    /** The layout to inflate; 0 when the screen builds its own view. */
    open fun getFragmentLayout(): Int = 0

    open fun getScreenNameForAnalytics(): String = javaClass.simpleName

    open fun getScreenTypeForAnalytics(): String = ""

    /** Whether the default back may run. */
    open fun onBackPressed(): Boolean = true

    open fun onFragmentVisible() {}

    open fun onFragmentNotVisible() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        if (getFragmentLayout() != 0) inflater.inflate(getFragmentLayout(), container, false) else null

    override fun onResume() {
        super.onResume()
        onFragmentVisible()
    }

    override fun onPause() {
        onFragmentNotVisible()
        super.onPause()
    }

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }
}
