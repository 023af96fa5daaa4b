package com.brisatia.systemservice

import com.brisatia.domain.MyProductResult
import com.brisatia.repository.MyProductRepository
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** The customer's lists on the backend, kept in step with [MyProductRepository]. */
object MyProductSystemService {

    /** Adds the product (chapter 0: the whole product) to the list. [sync] is not used here. */
    fun add(catalogId: Long, chapterId: Long, listId: Long, sync: Boolean): MyProductResult =
        Api.post("/mylist/add", body(catalogId, chapterId, listId)) { MyProductResult(it) }.also { result ->
            if (result.response.success) result.product?.let { MyProductRepository.save(it, listId) }
        }

    fun remove(catalogId: Long, chapterId: Long, listId: Long): MyProductResult =
        Api.post("/mylist/remove", body(catalogId, chapterId, listId)) { MyProductResult(it) }.also { result ->
            if (result.response.success) MyProductRepository.delete(catalogId, listId)
        }

    private fun body(catalogId: Long, chapterId: Long, listId: Long) =
        buildJsonObject { put("catalogId", catalogId); put("chapterId", chapterId); put("listId", listId) }
}
