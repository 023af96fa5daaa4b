/*
 * Reads one zip entry on demand: each readBytes call gathers the entry's data chunks in order,
 * taking each from the shared chunk cache or fetching and caching it. It then inflates the bytes
 * if the entry is deflated and cuts the requested range.
 */
package app.coroutines

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.ResourceResponse
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.core.io.resourceprovider.zip.DataChunkDescriptor
import com.telnetro.core.io.resourceprovider.zip.ZipEntry
import java.io.ByteArrayInputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream

/**
 * One zip entry, read from its data chunks through the provider's chunk cache and inflated when
 * deflated. A range (checked by the provider, stored entries only) cuts the entry's bytes.
 */
internal class ZipEntryResponse(
    private val entry: ZipEntry,
    private val resourceOptions: ResourceRequestOptions,
    private val dataSource: RandomAccessDataSource,
    private val chunkDescriptors: List<DataChunkDescriptor>,
    override val metadata: ResourceMetadata,
    private val cache: ZipArchiveResourceProvider.ChunkCache,
) : ResourceResponse {

    override fun readBytes(): ByteArray {
        // Chunks are keyed by their byte span, so any entry that needs the same span reuses the
        // cached bytes.
        val raw = chunkDescriptors.fold(ByteArray(0)) { bytes, chunk ->
            val key = "${chunk.start}-${chunk.end}"
            bytes + (cache.get(key) ?: dataSource.fetchChunk(chunk.start, chunk.end).also { cache.put(key, it) })
        }
        val data = if (entry.compressionMethod == java.util.zip.ZipEntry.DEFLATED) {
            // Inflater(true) reads raw deflate data without a zlib header, as zip entries hold it;
            // the appended zero byte is the extra input byte that mode expects.
            InflaterInputStream(ByteArrayInputStream(raw + 0), Inflater(true)).use { it.readBytes() }
        } else {
            raw
        }
        // The range end is exclusive: start 10 with no end on 100 bytes returns bytes 10 to 99.
        val range = resourceOptions.range ?: return data
        return data.copyOfRange(range.start.toInt(), (range.end ?: data.size.toLong()).toInt())
    }
}
