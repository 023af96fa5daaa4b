package com.brisatia.systemservice

import com.brisatia.domain.DownloadQueueItem
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.repository.Database

/** The local download queue. */
object DownloadQueueSystemService {

    /** The queue row of the product (chapter 0: the whole product) in the list; NOT_ON_QUEUE when there is none. */
    fun getByCatalogItem(catalogId: Long, catalogType: String, chapterId: Long, listId: Long, engine: String): DownloadQueueItem =
        Database.db.rawQuery(
            "SELECT id, state, current_sub_item_id, progress, error_message, sub_items_total_downloaded, sub_items_total " +
                "FROM download_queue WHERE item_id = ? AND chapter_id = ? AND list_id = ?",
            arrayOf(catalogId.toString(), chapterId.toString(), listId.toString())
        ).use {
            if (it.moveToFirst()) DownloadQueueItem(
                it.getString(0), catalogId, catalogType, engine, listId, chapterId, DownloadStateEnum.valueOf(it.getString(1)),
                it.getLong(2), it.getInt(3), it.getString(4), it.getInt(5), it.getInt(6),
            ) else DownloadQueueItem("$catalogId-$chapterId-$listId", catalogId, catalogType, engine, listId, chapterId)
        }
}
