/*
 * Sends debug, error, info and verbose messages to Android's log, all under one fixed tag.
 */
package com.brisatia.util

import android.util.Log

object Logger {
    private const val TAG = "Brisatia"

    fun d(message: String) = Log.d(TAG, message)
    fun e(message: String) = Log.e(TAG, message)
    fun i(message: String) = Log.i(TAG, message)
    fun v(message: String) = Log.v(TAG, message)
}
