package com.telnetro.readingsystem.exception

/**
 * Holds error details from the Reading System core. errorType falls back to "undefined" when no
 * type is given.
 */
open class TelnetroException(
    message: String?,

    /**
     * Type of error that occured.
     */
    val errorType: String = "undefined",

    /**
     * Error namespace, if any.
     */
    val namespace: String? = null,

    /**
     * Stack trace of the error in the Reading System core.
     * If the error occures in the native layer the default stack trace
     * of the relevant platform is used.
     */
    val stack: String? = null,
    cause: Throwable? = null,
) : Exception(message, cause)
