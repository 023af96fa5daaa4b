/*
 * Holds either a successful value or a TelnetroException, with chainable handlers that run only
 * for the matching case.
 */
package com.telnetro.core.io

import com.telnetro.readingsystem.exception.TelnetroException

sealed class TelnetroResult<out T> {
    data class Success<out T>(val data: T) : TelnetroResult<T>()
    data class Error(val exception: TelnetroException) : TelnetroResult<Nothing>()

    fun onSuccess(action: (T) -> Unit): TelnetroResult<T> {
        if (this is Success) {
            action(this.data)
        }
        /**
         * Returning this unchanged lets onSuccess and onError be chained in either order.
         */
        return this
    }

    fun onError(action: (exception: TelnetroException) -> Unit): TelnetroResult<T> {
        if (this is Error) {
            action(this.exception)
        }
        return this
    }
}
