package br.com.brisatia.ubookapp.listener

import com.brisatia.domain.DownloadQueueItem

/** How a download request ended: queued, or refused. */
interface DownloadSystemServiceDownloadListener {
    /**
     * Both default to doing nothing, so callers override only the outcome they need.
     */
    fun onQueued(queueItem: DownloadQueueItem) {}

    fun onRefused() {}
}
