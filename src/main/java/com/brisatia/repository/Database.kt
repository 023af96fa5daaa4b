/*
 * Opens one SQLite file for the SDK and creates its three tables on first use; callers reach it
 * only through db, after initialize has run.
 */
package com.brisatia.repository

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The SDK's local store: my lists, downloaded chapters and the download queue. */
internal object Database {
    /**
     * Set by initialize; reading db before that throws because the property is still
     * uninitialised.
     */
    private lateinit var helper: SQLiteOpenHelper

    val db: SQLiteDatabase get() = helper.writableDatabase

    fun initialize(context: Context) {
        // Closes any earlier helper so a repeated initialize does not leave a second open
        // connection.
        if (::helper.isInitialized) helper.close()
        helper = object : SQLiteOpenHelper(context, "brisatia.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE my_product (catalog_id INTEGER NOT NULL, list_id INTEGER NOT NULL, product TEXT NOT NULL, PRIMARY KEY (catalog_id, list_id))")
                db.execSQL("CREATE TABLE my_product_chapter (chapter_id INTEGER PRIMARY KEY, catalog_id INTEGER NOT NULL, downloaded INTEGER NOT NULL)")
                db.execSQL(
                    "CREATE TABLE download_queue (id TEXT PRIMARY KEY, item_id INTEGER NOT NULL, item_type TEXT NOT NULL, engine TEXT NOT NULL, " +
                        "list_id INTEGER NOT NULL, chapter_id INTEGER NOT NULL, state TEXT NOT NULL, current_sub_item_id INTEGER NOT NULL, " +
                        "progress INTEGER NOT NULL, error_message TEXT, sub_items_total_downloaded INTEGER NOT NULL, sub_items_total INTEGER NOT NULL)"
                )
            }

            // The schema is version 1 and upgrades do nothing, so altering a table here leaves
            // existing files unchanged, since onCreate runs only for a new file.
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }
}
