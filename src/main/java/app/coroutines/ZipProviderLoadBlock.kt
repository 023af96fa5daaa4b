/*
 * Runs the archive parse on Dispatchers.IO, so header parsing and the chunk fetch stay off the
 * caller's thread; parse failures come back as TelnetroResult.Error.
 */
package app.coroutines

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ZipResourceProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadZipResourceProvider(
    dataSource: RandomAccessDataSource,
    rawBytes: ByteArray,
    chunkCacheSize: Int
): TelnetroResult<ZipResourceProvider> = withContext(Dispatchers.IO) {
    parseZipResourceProvider(rawBytes, dataSource, chunkCacheSize)
}
