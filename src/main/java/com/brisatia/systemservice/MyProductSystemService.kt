package com.brisatia.systemservice

import com.brisatia.domain.MyProductResult
import com.brisatia.domain.ProductListResult
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.io.FileHelper
import com.brisatia.repository.Database
import com.brisatia.repository.MyProductRepository
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** The customer's lists on the backend, kept in step with [MyProductRepository]. */
object MyProductSystemService {

    /** The customer's list on the backend, which the local list then follows. */
    fun getMyProducts(listId: Long): ProductListResult =
        Api.get("/mylist?listId=$listId") { ProductListResult(it) }.also { result ->
            if (result.response.success) MyProductRepository.replaceAll(listId, result.products)
        }

    /** Adds the product (chapter 0: the whole product) to the list. [sync] is not used here. */
    fun add(catalogId: Long, chapterId: Long, listId: Long, sync: Boolean): MyProductResult =
        Api.post("/mylist/add", body(catalogId, chapterId, listId)) { MyProductResult(it) }.also { result ->
            if (result.response.success) result.product?.let { MyProductRepository.save(it, listId) }
        }

    /**
     * The local row goes only after the backend agrees, so a failure leaves both lists unchanged.
     */
    fun remove(catalogId: Long, chapterId: Long, listId: Long): MyProductResult =
        Api.post("/mylist/remove", body(catalogId, chapterId, listId)) { MyProductResult(it) }.also { result ->
            if (result.response.success) MyProductRepository.delete(catalogId, listId)
        }

    /** Deletes every downloaded file of the product, with its chapter records and its queue rows. */
    /** Deletes every downloaded file, with its records and queue rows. */
    fun removeAllFiles() {
        // Product 0's folder serves only to reach its parent, the downloads folder holding every
        // product's files.
        FileHelper.getProductFolder(0).parentFile?.deleteRecursively()
        Database.db.delete("my_product_chapter", null, null)
        Database.db.delete("download_queue", null, null)
    }

    fun removeFilesByProduct(product: Product) {
        FileHelper.getProductFolder(product.catalogId).deleteRecursively()
        val id = arrayOf(product.catalogId.toString())
        Database.db.delete("my_product_chapter", "catalog_id = ?", id)
        // Rows of every list and chapter of the product go.
        Database.db.delete("download_queue", "item_id = ?", id)
    }

    /**
     * Deletes the chapter's downloaded file, its record and its queue rows; a product downloaded
     * whole is then only partly downloaded. Without a chapter nothing is deleted.
     */
    fun removeFilesByProductAndChapter(product: Product, chapter: ProductChapter?) {
        chapter ?: return
        // delete() returns false when the file is absent, and the records go either way.
        FileHelper.getChapterFile(product.catalogId, chapter.chapterId).delete()
        Database.db.delete("my_product_chapter", "chapter_id = ?", arrayOf(chapter.chapterId.toString()))
        Database.db.delete("download_queue", "item_id = ? AND chapter_id = ?", arrayOf(product.catalogId.toString(), chapter.chapterId.toString()))
        // Only a whole-product row (chapter 0) in DOWNLOADED drops to DOWNLOADED_PARTIAL; other
        // states stay.
        Database.db.execSQL(
            "UPDATE download_queue SET state = ? WHERE item_id = ? AND chapter_id = 0 AND state = ?",
            arrayOf<Any>(DownloadStateEnum.DOWNLOADED_PARTIAL.name, product.catalogId, DownloadStateEnum.DOWNLOADED.name)
        )
    }

    /**
     * chapterId 0 stands for the whole product.
     */
    private fun body(catalogId: Long, chapterId: Long, listId: Long) =
        buildJsonObject { put("catalogId", catalogId); put("chapterId", chapterId); put("listId", listId) }
}
