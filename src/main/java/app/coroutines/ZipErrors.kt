package app.coroutines

import com.telnetro.readingsystem.exception.TelnetroException
import resourceio.ResourceProviderErrors

/**
 * What goes wrong while a zip resource provider is built from saved information or serves an
 * entry. Building wraps every failure in a [WrappedZipException].
 */
object ZipErrors {
    /**
     * Raised when the archive's contents no longer match what the saved information was made from.
     */
    class ZipHashMismatchException : Exception("The zip archive does not match the signature of its information")

    /**
     * Subclasses the provider-wide not-found error, so callers catching that one also catch a
     * missing entry.
     */
    class ResourceNotFoundException : ResourceProviderErrors.NotFoundException("No such entry in the zip archive")

    /**
     * Sealed: these three are the only ways the saved header can be rejected.
     */
    sealed class ZipHeaderException(message: String) : Exception(message) {
        class TruncatedZipHeaderException : ZipHeaderException("The zip archive information is truncated")
        /**
         * The magic is the one ZipInfoSerializer writes.
         */
        class InvalidZipMagicException : ZipHeaderException("The zip archive information does not start with CZAI")
        class UnsupportedZipVersionException : ZipHeaderException("Unsupported zip archive information version")
    }

    class ZipSizeMismatchException : Exception("The data source size differs from the size in the zip archive information")

    /**
     * Keeps the original as cause and its message, under the code "ZipResourceProviderError".
     */
    class WrappedZipException(e: Exception) : TelnetroException(e.message, "ZipResourceProviderError", cause = e)
}
