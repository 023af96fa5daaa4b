package br.com.brisatia.ubookapp.event

import com.brisatia.domain.DownloadQueueItem
import com.brisatia.enumerator.DownloadStateEnum

/** The download of a whole product (its queue item) changed state. */
class EventDownloadQueueItemStateChangedByCatalogId(val state: DownloadStateEnum, val queueItem: DownloadQueueItem)
