package com.brisatia.domain

import com.brisatia.enumerator.DownloadStateEnum

/** One row of the local download queue: a whole product (chapter 0) or one chapter. */
data class DownloadQueueItem(
    val id: String,
    val itemId: Long,
    val itemType: String,
    val engine: String,
    val listId: Long,
    val chapterId: Long,
    var state: DownloadStateEnum = DownloadStateEnum.NOT_ON_QUEUE,
    var currentSubItemId: Long = 0L,
    var progress: Int = 0,
    var errorMessage: String? = null,
    var subItemsTotalDownloaded: Int = 0,
    var subItemsTotal: Int = 0,
)
