package com.brisatia.systemservice

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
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
            // Matches on item, chapter and list only, so catalogType and engine come from the
            // caller, not the row. valueOf throws on an unknown state name. The default id for
            // product 12, chapter 0, list 3 is "12-0-3", which save() uses as the key.
            if (it.moveToFirst()) DownloadQueueItem(
                it.getString(0), catalogId, catalogType, engine, listId, chapterId, DownloadStateEnum.valueOf(it.getString(1)),
                it.getLong(2), it.getInt(3), it.getString(4), it.getInt(5), it.getInt(6),
            ) else DownloadQueueItem("$catalogId-$chapterId-$listId", catalogId, catalogType, engine, listId, chapterId)
        }

    /** Keeps the row as the item now stands (added or replaced by its id). */
    fun save(item: DownloadQueueItem) {
        // Replace rewrites the whole row, so every column must be set from the item.
        Database.db.insertWithOnConflict("download_queue", null, ContentValues().apply {
            put("id", item.id); put("item_id", item.itemId); put("item_type", item.itemType); put("engine", item.engine)
            put("list_id", item.listId); put("chapter_id", item.chapterId); put("state", item.state.name)
            put("current_sub_item_id", item.currentSubItemId); put("progress", item.progress); put("error_message", item.errorMessage)
            put("sub_items_total_downloaded", item.subItemsTotalDownloaded); put("sub_items_total", item.subItemsTotal)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Takes the row off the queue; false when there was none. */
    fun delete(id: String): Boolean = Database.db.delete("download_queue", "id = ?", arrayOf(id)) > 0
}
