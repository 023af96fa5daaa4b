package br.com.brisatia.ubookapp.ui.fragment

import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ActivityScenario
import br.com.brisatia.ubookapp.AppLaunch
import br.com.brisatia.ubookapp.AppLaunch.waitUntil
import br.com.brisatia.ubookapp.BackendRule
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.PurchaseHistoryActivity
import br.com.brisatia.ubookapp.ui.product.details.views.activity.ProductDetailsActivity
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.MyProductSystemService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LibraryScreensTest {
    @get:Rule
    val backend = BackendRule()

    private fun library(test: (PurchaseHistoryActivity) -> Unit) =
        ActivityScenario.launch<PurchaseHistoryActivity>(Intent(AppLaunch.application, PurchaseHistoryActivity::class.java)).use { scenario ->
            scenario.onActivity { test(it) }
        }

    private fun PurchaseHistoryActivity.list() = requireViewById<RecyclerView>(R.id.rvProducts)

    private fun PurchaseHistoryActivity.shown(id: Int) = requireViewById<View>(id).visibility == View.VISIBLE

    /** Lets the screen draw its next frames (and lay the list out). */
    private fun RecyclerView.layOut(): RecyclerView = apply { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }

    private fun PurchaseHistoryActivity.row(position: Int): View = list().layOut().findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun theLibraryPagesTheLicencesAndShowsItsStates() {
        CustomerSystemService.login("ana@brisatia.example", "ana12345")
        library { activity ->
            waitUntil { activity.list().adapter!!.itemCount == 50 }
            assertTrue(activity.shown(R.id.baseContent))
            // Scrolling to the end loads the next page, the last one.
            activity.list().layOut().scrollToPosition(49)
            waitUntil { activity.list().layOut().adapter!!.itemCount == 56 }
            activity.list().scrollToPosition(55)
            activity.list().layOut()
            waitUntil { !activity.requireViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing }
            assertEquals(56, activity.list().adapter!!.itemCount)

            // Pull to refresh starts again from the first page.
            activity.requireViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).let { refresh ->
                val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            }
            waitUntil { activity.list().adapter!!.itemCount == 50 }
        }

        CustomerSystemService.logout()
        CustomerSystemService.login("bruno@brisatia.example", "bruno123")
        library { activity -> waitUntil { activity.shown(R.id.emptyView) } }

        // Without the backend the network error offers a retry, which then loads.
        val server = System.getProperty("brisatia.server.url")
        System.setProperty("brisatia.server.url", "http://127.0.0.1:9")
        library { activity ->
            waitUntil { activity.shown(R.id.networkErrorView) }
            System.setProperty("brisatia.server.url", server)
            activity.requireViewById<View>(R.id.btNetworkError).performClick()
            waitUntil { activity.shown(R.id.emptyView) }
        }
    }

    private val events = mutableListOf<DownloadStateEnum>()

    @Subscribe
    fun onDownload(event: EventDownloadQueueItemStateChangedByCatalogId) {
        events += event.state
    }

    @Test
    fun aCoverOpensAddsToTheListAndDownloads() {
        CustomerSystemService.login("ana@brisatia.example", "ana12345")
        shadowOf(AppLaunch.application.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        EventBus.getDefault().register(this)
        library { activity ->
            waitUntil { activity.list().adapter!!.itemCount == 50 }
            activity.row(0).requireViewById<View>(R.id.cvProduct).performClick()
            assertEquals(ProductDetailsActivity::class.java.name, AppLaunch.nextStarted()!!.component!!.className)
            // A tap on a row that the list has yet to bind again after a change does nothing.
            activity.row(0).requireViewById<View>(R.id.cvProduct).let { cover ->
                activity.list().adapter!!.notifyDataSetChanged()
                cover.performClick()
            }
            assertEquals(null, AppLaunch.nextStarted())

            activity.row(0).requireViewById<View>(R.id.btAddToMyProductList).performClick()
            waitUntil { MyProductRepository.hasByCatalogIdAndListId(103, -1L) }
            activity.row(0).requireViewById<View>(R.id.btAddToMyProductList).performClick()
            waitUntil { !MyProductRepository.hasByCatalogIdAndListId(103, -1L) && AppLaunch.dialogMessage() == null }
            // Removing from the list also stopped any download of the product.
            while (shadowOf(AppLaunch.application).nextStartedService != null) continue

            // A queued download can be cancelled from its row.
            activity.row(0).requireViewById<View>(R.id.btDownload).performClick()
            waitUntil { activity.row(0).requireViewById<View>(R.id.btStopDownload).visibility == View.VISIBLE }
            activity.row(0).requireViewById<View>(R.id.btStopDownload).performClick()
            waitUntil { DownloadStateEnum.NOT_ON_QUEUE in events }
            assertEquals("Download cancelado", ShadowToast.getTextOfLatestToast())
            while (shadowOf(AppLaunch.application).nextStartedService != null) continue

            activity.row(0).requireViewById<View>(R.id.btDownload).performClick()
            Robolectric.buildService(DownloadBackgroundService::class.java, shadowOf(AppLaunch.application).nextStartedService).create().startCommand(0, 1)
            waitUntil({ events }) { DownloadStateEnum.DOWNLOADED in events }
            assertTrue(DownloadStateEnum.DOWNLOADING in events)
            waitUntil { activity.row(0).requireViewById<View>(R.id.btDelete).visibility == View.VISIBLE }
            activity.row(0).requireViewById<View>(R.id.btDelete).performClick()
            waitUntil { activity.row(0).requireViewById<View>(R.id.btDownload).visibility == View.VISIBLE }
        }
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun myProductsFollowTheListTheFilterAndTheSearch() {
        CustomerSystemService.login("ana@brisatia.example", "ana12345")
        for (catalogId in listOf(101L, 102L, 401L, 402L)) MyProductSystemService.add(catalogId, 0, -1L, false)
        ActivityScenario.launch<MainActivity>(Intent(AppLaunch.application, MainActivity::class.java)).use { scenario ->
            scenario.onActivity { it.requireViewById<View>(R.id.tabAudiobooks).performClick() }
            val titles = {
                var titles = listOf<String?>()
                scenario.onActivity { activity ->
                    val list = activity.requireViewById<RecyclerView>(R.id.rvMyProducts).layOut()
                    titles = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)?.itemView?.contentDescription?.toString() }
                }
                titles
            }
            waitUntil(titles) { titles() == listOf("O Cortiço", "O Cortiço (edição comentada)") }
            scenario.onActivity { it.requireViewById<TextView>(R.id.edSearchTerms).text = "edição" ; it.requireViewById<TextView>(R.id.edSearchTerms).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) }
            waitUntil(titles) { titles() == listOf("O Cortiço (edição comentada)") }
            scenario.onActivity { it.requireViewById<View>(R.id.btClear).performClick() }
            waitUntil(titles) { titles().size == 2 }

            scenario.onActivity {
                assertTrue(it.requireViewById<View>(R.id.seeLibrary).visibility == View.VISIBLE)
                it.requireViewById<View>(R.id.gradientButton).performClick()
            }
            assertEquals(PurchaseHistoryActivity::class.java.name, AppLaunch.nextStarted()!!.component!!.className)

            // The newsstand list narrowed by the filter dialog.
            scenario.onActivity {
                it.supportFragmentManager.beginTransaction().replace(R.id.fragment_placeholder, MyProductListFragment.newInstance("newsstand")).commitNow()
            }
            waitUntil(titles) { titles() == listOf("Revista Literária", "Jornal do Livro") }
            scenario.onActivity { it.requireViewById<View>(R.id.btFilter).performClick() }
            val filter = ShadowDialog.getLatestDialog() as AlertDialog
            // The dialog shows every type checked; unchecking the newspapers leaves the magazine.
            for (position in 0 until filter.listView.count) filter.listView.setItemChecked(position, true)
            shadowOf(filter).clickOnItem(1)
            filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitUntil(titles) { titles() == listOf("Revista Literária") }
        }
        assertFalse(events.isNotEmpty())
    }

    @Test
    fun aSearchWithoutMatchKeepsTheSearchAndTheLibraryShortcut() {
        CustomerSystemService.login("ana@brisatia.example", "ana12345")
        MyProductSystemService.add(101L, 0, -1L, false)
        ActivityScenario.launch<MainActivity>(Intent(AppLaunch.application, MainActivity::class.java)).use { scenario ->
            scenario.onActivity { it.requireViewById<View>(R.id.tabAudiobooks).performClick() }
            val shown = { id: Int -> var shown = false; scenario.onActivity { shown = it.requireViewById<View>(id).isShown }; shown }
            waitUntil { shown(R.id.rvMyProducts) }
            scenario.onActivity {
                it.requireViewById<TextView>(R.id.edSearchTerms).text = "Machado xyz"
                it.requireViewById<TextView>(R.id.edSearchTerms).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
            }
            waitUntil { shown(R.id.emptyView) }
            assertTrue(shown(R.id.edSearchTerms) && shown(R.id.btClear) && shown(R.id.btFilter) && shown(R.id.seeLibrary))
            assertFalse(shown(R.id.rvMyProducts))
            scenario.onActivity { it.requireViewById<View>(R.id.btClear).performClick() }
            waitUntil { shown(R.id.rvMyProducts) && !shown(R.id.emptyView) }
            // The filter names the types as the tabs do.
            scenario.onActivity { it.requireViewById<View>(R.id.btFilter).performClick() }
            assertEquals("Audiolivros", (ShadowDialog.getLatestDialog() as AlertDialog).listView.getItemAtPosition(0).toString())
        }
    }
}
