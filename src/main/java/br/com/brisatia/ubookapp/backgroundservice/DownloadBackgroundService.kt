/*
 * Downloads queued items on one worker thread shared by every start, so downloads run one at a
 * time in start order. The worker reloads the queue item, fetches each chapter into a .part file
 * that is renamed when complete, and records each finished chapter. publish gates every state
 * change: it saves and posts only while the stored item is still on the queue. actionStop deletes
 * the item under the same lock, so a running download ends at its next progress change.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.utils.Utils
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.MyProductChapter
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.io.FileHelper
import com.brisatia.repository.MyProductChapterRepository
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.util.Logger
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Fetches the queued downloads from the backend into the app's storage, one after the other: the
 * queue item goes from ON_QUEUE through PROCESSING and DOWNLOADING (with its progress) to
 * DOWNLOADED, or to ERROR, and each change is posted. While downloads may use Wi-Fi only and the
 * network is metered, the items wait on the queue.
 */
class DownloadBackgroundService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The lookup runs before queuing; a null intent leaves queued null, and the worker then
        // only stops the service.
        val queued = intent?.let {
            DownloadQueueSystemService.getByCatalogItem(
                it.getLongExtra(CATALOG_ID, 0L), it.getStringExtra(CATALOG_TYPE) ?: "", it.getLongExtra(CHAPTER_ID, 0L),
                it.getLongExtra(LIST_ID, 0L), it.getStringExtra(ENGINE) ?: ""
            )
        }
        worker.execute {
            try {
                if (queued != null) download(queued)
            } catch (e: Exception) {
                Logger.e("[DownloadBackgroundService] ${e.message}")
            } finally {
                // stopSelf(startId) stops the service only when no later start has arrived, so a
                // pending start keeps it running.
                stopSelf(startId)
            }
        }
        // If the process dies, the service is not restarted, and each item keeps the state last
        // saved.
        return START_NOT_STICKY
    }

    private fun download(queued: DownloadQueueItem) {
        // Reloaded on the worker, because the item may have changed or been stopped while earlier
        // downloads ran.
        val item = DownloadQueueSystemService.getByCatalogItem(queued.itemId, queued.itemType, queued.chapterId, queued.listId, queued.engine)
        if (item.state != DownloadStateEnum.ON_QUEUE || !Utils.canDownloadOnAnyNetwork()) return
        item.state = DownloadStateEnum.PROCESSING
        // A false publish means the item was taken off the queue, so nothing more is done.
        if (!publish(item)) return
        // A chapterId of 0 means the whole product: its chapter ids come from the product lookup,
        // and a failed lookup ends the item in ERROR with the backend's message.
        val chapters = if (item.chapterId != 0L) listOf(item.chapterId) else {
            val result = ProductSystemService.getProduct(item.itemId)
            if (!result.response.success) return fail(item, result.response.message)
            result.chapters.map { it.chapterId }
        }
        item.subItemsTotal = chapters.size
        // DOWNLOADING is saved and posted with the first progress change inside fetch, not here.
        item.state = DownloadStateEnum.DOWNLOADING
        for ((index, chapterId) in chapters.withIndex()) {
            item.currentSubItemId = chapterId
            val file = FileHelper.getChapterFile(item.itemId, chapterId)
            // Writing to a .part file means a chapter file exists only once complete; the finally
            // deletes the part whether it was renamed, abandoned or failed.
            val part = File(file.path + ".part")
            try {
                // Returning here when stopped still runs the finally, so the partial file is
                // removed.
                if (!fetch(item, chapterId, part, index, chapters.size)) return
                if (!part.renameTo(file)) throw IOException("${file.name} não foi gravado.")
            } catch (e: IOException) {
                // Only IOExceptions set ERROR; other exceptions reach the catch in onStartCommand,
                // are logged, and leave the last saved state.
                return fail(item, e.message ?: e.toString())
            } finally {
                part.delete()
            }
            // Recorded only after the file is in place.
            MyProductChapterRepository.save(MyProductChapter(chapterId, item.itemId, true))
            item.subItemsTotalDownloaded++
        }
        item.state = DownloadStateEnum.DOWNLOADED
        item.progress = 100
        publish(item)
    }

    /** Writes the chapter's file into [part]; false when the download was stopped meanwhile. */
    private fun fetch(item: DownloadQueueItem, chapterId: Long, part: File, index: Int, count: Int): Boolean {
        val connection = URL(mediaUrl(item.itemId, chapterId)).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode >= 400) throw IOException("HTTP ${connection.responseCode}")
            // contentLengthLong is -1 when the length is unknown; raising it to at least 1 keeps
            // the division defined, and coerceAtMost below caps a chapter's share at 1.
            val length = connection.contentLengthLong.coerceAtLeast(1L)
            part.parentFile?.mkdirs()
            var done = 0L
            connection.inputStream.use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        // Overall percent is the chapter index plus the fraction done, over the
                        // chapter count: chapter 2 (index 1) of 4, half done, gives (1 + 0.5) ×
                        // 100 / 4 = 37.5, truncated to 37.
                        val progress = ((index + done.coerceAtMost(length).toDouble() / length) * 100 / count).toInt()
                        // Saving and posting only when the whole percent changes keeps it to about
                        // one per percent, and each such call is where a stop is noticed.
                        if (progress != item.progress) {
                            item.progress = progress
                            if (!publish(item)) return false
                        }
                    }
                }
            }
            return true
        } finally {
            connection.disconnect()
        }
    }

    private fun fail(item: DownloadQueueItem, message: String) {
        item.state = DownloadStateEnum.ERROR
        item.errorMessage = message
        publish(item)
    }

    /** Keeps and posts the item's state, unless it was taken off the queue meanwhile; false then. */
    private fun publish(item: DownloadQueueItem): Boolean = synchronized(lock) {
        // The stored state decides, not the in-memory item's.
        val queued = DownloadQueueSystemService.getByCatalogItem(item.itemId, item.itemType, item.chapterId, item.listId, item.engine)
            .state != DownloadStateEnum.NOT_ON_QUEUE
        if (queued) {
            DownloadQueueSystemService.save(item)
            post(item)
        }
        queued
    }

    companion object {
        private const val CATALOG_ID = "catalogId"
        private const val CATALOG_TYPE = "catalogType"
        private const val CHAPTER_ID = "chapterId"
        private const val LIST_ID = "listId"
        private const val ENGINE = "engine"

        private val worker = Executors.newSingleThreadExecutor()
        /**
         * Held by publish and actionStop, so a stop cannot fall between the queue check and the
         * save.
         */
        private val lock = Any()

        /**
         * Carries only the ids; the service looks the item up again from them.
         */
        fun newIntent(context: Context, item: DownloadQueueItem): Intent = Intent(context, DownloadBackgroundService::class.java)
            .putExtra(CATALOG_ID, item.itemId).putExtra(CATALOG_TYPE, item.itemType).putExtra(CHAPTER_ID, item.chapterId)
            .putExtra(LIST_ID, item.listId).putExtra(ENGINE, item.engine)

        /** The backend's media file of the chapter. */
        fun mediaUrl(catalogId: Long, chapterId: Long): String = MarketplaceHelper.getMarketplaceMediaUrl() + "/download/$catalogId/$chapterId"

        /** Posts the item's state: by catalogue id for a whole product, by catalogue and chapter id for one chapter. */
        fun post(item: DownloadQueueItem) {
            val snapshot = item.copy()
            EventBus.getDefault().post(
                if (item.chapterId == 0L) EventDownloadQueueItemStateChangedByCatalogId(snapshot.state, snapshot)
                else EventDownloadQueueItemStateChangedByCatalogIdAndChapterId(snapshot.state, snapshot)
            )
        }

        /** Stops the queue item's download, if it runs, and takes the item off the queue. */
        fun actionStop(context: Context, queueItemId: String) {
            // Only the stored item is deleted; a running worker notices at its next publish, which
            // then returns false.
            synchronized(lock) { DownloadQueueSystemService.delete(queueItemId) }
        }
    }
}
