package com.brisatia.repository

import com.brisatia.domain.MyProductChapter

/** The local records of downloaded chapters. */
object MyProductChapterRepository {

    fun findByChapterId(chapterId: Long): MyProductChapter? =
        Database.db.rawQuery(
            "SELECT catalog_id, downloaded FROM my_product_chapter WHERE chapter_id = ?", arrayOf(chapterId.toString())
        ).use { if (it.moveToFirst()) MyProductChapter(chapterId, it.getLong(0), it.getInt(1) != 0) else null }
}
