package app.coroutines

import android.util.Log
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ZipResourceProvider
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.WebViewLogLevel
import com.telnetro.readingsystem.exception.toTelnetroException
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

/**
 * Layout: 4 magic bytes, 1 version byte, then JSON metadata; every failure below is wrapped into
 * an Error.
 */
internal fun parseZipResourceProvider(
    rawValue: ByteArray,
    dataSource: RandomAccessDataSource,
    chunkCacheSize: Int
): TelnetroResult<ZipResourceProvider> = try {
    // Start by reading the ZIP file's metadata. It contains information about how the various
    // resources are stored in the ZIP file and other metadata about the file.
    if (rawValue.size <= 5) {
        throw ZipErrors.ZipHeaderException.TruncatedZipHeaderException()
    }

    val magicBytes = rawValue.copyOfRange(0, 4)
    if (String(magicBytes, Charsets.UTF_8) != "CZAI") {
        throw ZipErrors.ZipHeaderException.InvalidZipMagicException()
    }

    val version = rawValue[4]
    if (version != 1.toByte()) {
        throw ZipErrors.ZipHeaderException.UnsupportedZipVersionException()
    }

    val zipMetadata = jacksonObjectMapper()
        .readValue(rawValue.copyOfRange(5, rawValue.size), ZipArchiveInfoTypeRef())

    // The data source size must match the size stored in the metadata.
    if (dataSource.size != zipMetadata.size) {
        throw ZipErrors.ZipSizeMismatchException()
    }

    // Fetch the chunk that holds the signed range, so its hash can be validated.
    val zipInformation = zipMetadata.information
    // Out-of-range indexes throw here and are caught below.
    val parsedFirstChunk = zipInformation.dataChunkDescriptors[zipInformation.signature.dataChunkIndex]
    val chunk = dataSource.fetchChunk(parsedFirstChunk.start, parsedFirstChunk.end)

    // A short chunk is only logged; the hash check below then decides whether loading fails.
    if (chunk.size.toLong() != parsedFirstChunk.end - parsedFirstChunk.start) {
        val message =
            "Expected RandomAccessDataSource.fetchChunk(${parsedFirstChunk.start}, ${parsedFirstChunk.end}) to return " +
                "${parsedFirstChunk.end - parsedFirstChunk.start} bytes of data. " +
                "Actually got ${chunk.size} bytes."
        // Logs only when the configured level is ERROR or more verbose.
        if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.ERROR.ordinal) {
            Log.e("TelnetroReaderFramework", message)
        }
    }

    val provider = ZipArchiveResourceProvider.createProvider(
        chunk = chunk,
        rawZipArchiveInformation = zipInformation,
        dataSource = dataSource,
        chunkCacheSize = chunkCacheSize
    )

    TelnetroResult.Success(provider)
} catch (e: Exception) {
    TelnetroResult.Error(ZipErrors.WrappedZipException(e).toTelnetroException())
}
