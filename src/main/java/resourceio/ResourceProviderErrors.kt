/*
 * Resource-provider failures as TelnetroExceptions with the error types FetchFailed and NotFound;
 * both classes are open for subclassing.
 */
package resourceio

import com.telnetro.readingsystem.exception.TelnetroException

object ResourceProviderErrors {
    open class FetchFailedException(message: String?, cause: Throwable? = null) :
        TelnetroException(message, "FetchFailed", cause = cause)

    open class NotFoundException(message: String?) : TelnetroException(message, "NotFound")
}
