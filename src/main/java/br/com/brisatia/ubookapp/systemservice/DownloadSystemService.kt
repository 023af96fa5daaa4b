package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import android.widget.Toast
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.listener.DownloadSystemServiceDownloadListener
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.cioccarellia.kite.Kite

/** Puts downloads on the queue, for [DownloadBackgroundService] to fetch, and takes them off. */
object DownloadSystemService {

    /**
     * Queues the product (chapter 0: every chapter) or one of its chapters in the list, and starts
     * the download service; a product the customer may not download is refused.
     */
    fun download(
        context: Context?, product: Product?, chapterId: Long, origin: String, listId: Long,
        refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?,
        refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?,
        listener: DownloadSystemServiceDownloadListener? = null,
    ) {
        // With no context or product nothing is queued, and the listener is not told.
        if (context == null || product == null) return
        if (!CustomerSystemService.canDownloadProduct(product).canDownload) {
            Toast.makeText(context, Kite.string[R.string.download_not_allowed], Toast.LENGTH_SHORT).show()
            // A refusal shows a toast and tells the listener; the queue is left untouched.
            listener?.onRefused()
            return
        }
        // Reuses the product's queue entry, reset to queued with no progress, so an earlier
        // failure or partial download starts over.
        val item = DownloadQueueSystemService.getByCatalogItem(product.catalogId, product.catalogType, chapterId, listId, product.engine)
            .copy(state = DownloadStateEnum.ON_QUEUE, currentSubItemId = 0L, progress = 0, errorMessage = null, subItemsTotalDownloaded = 0)
        DownloadQueueSystemService.save(item)
        DownloadBackgroundService.post(item)
        listener?.onQueued(item)
        context.startService(DownloadBackgroundService.newIntent(context, item))
    }

    /** Stops the item's download and takes it off the queue. */
    fun cancelDownload(context: Context, queueItem: DownloadQueueItem) {
        DownloadBackgroundService.actionStop(context, queueItem.id)
    }
}
