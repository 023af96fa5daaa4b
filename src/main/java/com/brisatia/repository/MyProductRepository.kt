/*
 * Stores each list entry as one row holding the product serialised to JSON, keyed by catalogue id
 * and list id, so a product can sit in several lists.
 */
package com.brisatia.repository

import android.content.ContentValues
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Product

/** The customer's lists ("my products"; -1 the main list, -2 the kids' list) as stored here. */
object MyProductRepository {

    fun hasByCatalogIdAndListId(catalogId: Long, listId: Long): Boolean =
        Database.db.rawQuery(
            "SELECT 1 FROM my_product WHERE catalog_id = ? AND list_id = ?", arrayOf(catalogId.toString(), listId.toString())
        ).use { it.moveToFirst() }

    internal fun save(product: Product, listId: Long) {
        // Replaces the row for the same catalogue and list, so saving twice keeps one entry with
        // the newer JSON.
        Database.db.insertWithOnConflict("my_product", null, ContentValues().apply {
            put("catalog_id", product.catalogId)
            put("list_id", listId)
            put("product", ApplicationCore.json.encodeToString(product))
        }, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE)
    }

    internal fun delete(catalogId: Long, listId: Long) {
        Database.db.delete("my_product", "catalog_id = ? AND list_id = ?", arrayOf(catalogId.toString(), listId.toString()))
    }

    /** The products of the list, as stored here. */
    fun findByListId(listId: Long): List<Product> =
        Database.db.rawQuery("SELECT product FROM my_product WHERE list_id = ? ORDER BY rowid", arrayOf(listId.toString())).use {
            // Reads rows in insertion order until the cursor is exhausted; a list with no rows
            // gives an empty result.
            generateSequence { if (it.moveToNext()) ApplicationCore.json.decodeFromString<Product>(it.getString(0)) else null }.toList()
        }

    /** Stores the list as the backend returned it. */
    internal fun replaceAll(listId: Long, products: List<Product>) {
        // Clears the list first, so products the backend no longer returns disappear; an empty
        // answer empties the list.
        Database.db.delete("my_product", "list_id = ?", arrayOf(listId.toString()))
        products.forEach { save(it, listId) }
    }
}
