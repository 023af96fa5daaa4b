package br.com.brisatia.ubookapp.adapter

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.AppLaunch
import br.com.brisatia.ubookapp.AppLaunch.waitUntil
import br.com.brisatia.ubookapp.BackendRule
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.listener.ChapterListListener
import com.brisatia.domain.ProductChapter
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.io.FileHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.ProductSystemService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class ChapterListAdapterTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun rowsShowProgressAndDownloadStateAndHandOnTheirTaps() {
        CustomerSystemService.login("ana@brisatia.example", "ana12345")
        shadowOf(AppLaunch.application.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        val result = ProductSystemService.getProduct(102)
        // The first chapter is being downloaded.
        DownloadQueueSystemService.save(
            DownloadQueueSystemService.getByCatalogItem(102, "book", 10201, -1, "audio")
                .copy(state = DownloadStateEnum.DOWNLOADING, currentSubItemId = 10201, progress = 40)
        )
        val taps = mutableListOf<String>()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val adapter = ChapterListAdapter(activity, result.product!!, ArrayList(result.chapters), -1L, null, null, null, null, null)
        adapter.listener = object : ChapterListListener {
            override fun onClick(view: View, chapter: ProductChapter, position: Int) { taps += "click ${chapter.title} $position" }

            override fun onLongClick(view: View, chapter: ProductChapter, position: Int) { taps += "long ${chapter.title} $position" }
        }
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        fun refresh() {
            adapter.notifyDataSetChanged()
            waitUntil { true }
        }
        fun row(position: Int) = list.getChildAt(position)
        fun info(position: Int) = row(position).requireViewById<TextView>(R.id.tvChapterInfo).text.toString()
        fun shown(position: Int, id: Int) = row(position).requireViewById<View>(id).visibility == View.VISIBLE
        refresh()

        assertEquals("Baixando: 40%", info(0))
        assertTrue(shown(0, R.id.clStopDownload))
        assertEquals("Duração: 00:10:40", info(1))
        assertTrue(shown(1, R.id.btAddToQueue))

        row(0).requireViewById<View>(R.id.clStopDownload).performClick()
        row(1).requireViewById<View>(R.id.btAddToQueue).performClick()
        refresh()
        assertEquals("Duração: 00:05:00", info(0))
        assertTrue(shown(0, R.id.btAddToQueue))
        assertEquals("Na fila", info(1))
        assertTrue(shown(1, R.id.clStopDownload))

        val service = Robolectric.buildService(DownloadBackgroundService::class.java, shadowOf(AppLaunch.application).nextStartedService)
            .create().startCommand(0, 1)
        waitUntil { shadowOf(service.get()).isStoppedBySelf }
        refresh()
        assertTrue(shown(1, R.id.ivDownloadSuccess))
        assertTrue(FileHelper.getChapterFile(102, 10202).exists())

        row(0).performClick()
        row(1).performLongClick()
        assertEquals(listOf("click Introdução 0", "long Capítulo 1 1"), taps)
    }

    @Test
    fun aChapterWithoutADateShowsItsDuration() {
        val result = ProductSystemService.getProduct(102)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val chapters = ArrayList(result.chapters.map { it.copy(pubDate = null) })
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = ChapterListAdapter(activity, result.product!!, chapters, -1L, null, null, null, null, null)
        }
        activity.setContentView(list)
        waitUntil { list.childCount == 2 }
        assertEquals("Duração: 00:05:00", list.getChildAt(0).requireViewById<TextView>(R.id.tvChapterInfo).text.toString())
    }
}
