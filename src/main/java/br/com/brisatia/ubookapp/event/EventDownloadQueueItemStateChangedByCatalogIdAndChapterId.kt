package br.com.brisatia.ubookapp.event

import com.brisatia.domain.DownloadQueueItem
import com.brisatia.enumerator.DownloadStateEnum

/** The download of one chapter (its queue item) changed state. */
class EventDownloadQueueItemStateChangedByCatalogIdAndChapterId(val state: DownloadStateEnum, val queueItem: DownloadQueueItem)
