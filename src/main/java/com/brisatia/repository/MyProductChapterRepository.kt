/*
 * Reads and writes one row per chapter in my_product_chapter, keyed by chapter id.
 */
package com.brisatia.repository

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.brisatia.domain.MyProductChapter

/** The local records of downloaded chapters. */
object MyProductChapterRepository {

    /**
     * Null when no row exists; the stored 0 or 1 becomes the downloaded flag.
     */
    fun findByChapterId(chapterId: Long): MyProductChapter? =
        Database.db.rawQuery(
            "SELECT catalog_id, downloaded FROM my_product_chapter WHERE chapter_id = ?", arrayOf(chapterId.toString())
        ).use { if (it.moveToFirst()) MyProductChapter(chapterId, it.getLong(0), it.getInt(1) != 0) else null }

    fun save(chapter: MyProductChapter) {
        // Replaces any row with the same chapter id, so saving again updates it.
        Database.db.insertWithOnConflict("my_product_chapter", null, ContentValues().apply {
            put("chapter_id", chapter.chapterId); put("catalog_id", chapter.catalogId); put("downloaded", if (chapter.downloaded) 1 else 0)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
