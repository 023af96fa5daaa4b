/*
 * Serves resources from a chunked ZIP archive read through a RandomAccessDataSource.
 * createProvider first checks the signed byte range of an already fetched chunk against the SHA-1
 * in the archive information, and only then builds a provider. The provider indexes entries and
 * metadata by path at construction. fetchInternal validates any byte range against the entry, then
 * gives a ZipEntryResponse the entry, its slice of chunk descriptors and one shared, byte-bounded
 * chunk cache.
 */
package app.coroutines

import android.util.LruCache
import archive.ZipArchiveEnvelope
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.ResourceResponse
import com.telnetro.core.io.ZipResourceProvider
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformation
import com.telnetro.core.io.resourceprovider.zip.ZipEntry
import hashing.Sha1Digest

abstract class ZipArchiveResourceProvider(
    private val dataSource: RandomAccessDataSource,
    private val zipArchiveInformation: ZipArchiveInformation,
    private val chunkCacheSize: Int
) : ResourceProvider {

    companion object {
        @Suppress("ThrowsCount")
        fun createProvider(
            chunk: ByteArray,
            rawZipArchiveInformation: ZipArchiveInformation,
            dataSource: RandomAccessDataSource,
            chunkCacheSize: Int
        ): ZipResourceProvider {
            // copyOfRange excludes its end index, so the hashed bytes are [start, end) of the
            // chunk; indices past the chunk length throw.
            val hashSourceData = chunk.copyOfRange(
                rawZipArchiveInformation.signature.rangeWithinDataChunk.start.toInt(),
                rawZipArchiveInformation.signature.rangeWithinDataChunk.end.toInt()
            )
            // Each byte becomes two lowercase hex digits, so a 20-byte SHA-1 digest yields a
            // 40-character string, compared as text with sha1Hash.
            val hash = Sha1Digest.digest(hashSourceData).joinToString(separator = "") {
                "%02x".format(it)
            }

            val expectedHash = rawZipArchiveInformation.signature.sha1Hash

            if (hash != expectedHash) {
                throw ZipErrors.ZipHashMismatchException()
            }

            return ZipResourceProvider(dataSource, rawZipArchiveInformation, chunkCacheSize)
        }
    }

    /**
     * One cache per provider, passed to every ZipEntryResponse it creates.
     */
    private val cache = ChunkCache(chunkCacheSize)
    /**
     * With duplicate paths, associateBy keeps the last entry.
     */
    private val entries = zipArchiveInformation.zipEntries.associateBy { it.path }
    val resourceManifestInternal: List<ResourceMetadata> = zipArchiveInformation.zipEntries.map {
        ResourceMetadata(
            isUncompressed = it.compressionMethod == java.util.zip.ZipEntry.STORED,
            path = it.path,
            size = it.uncompressedSize
        )
    }
    private val metadataMap: Map<String, ResourceMetadata> = resourceManifestInternal.associateBy { it.path }

    /**
     * sizeOf returns the byte length, so chunkCacheSize is a byte budget: with 1,000,000 and two
     * 600,000-byte chunks, adding the second evicts the first.
     */
    class ChunkCache(chunkCacheSize: Int) : LruCache<String, ByteArray>(chunkCacheSize) {
        public override fun sizeOf(key: String, value: ByteArray): Int {
            return value.size
        }
    }

    private fun verifyResourceOptions(options: ResourceRequestOptions, entry: ZipEntry) {
        options.range?.let { byteRange ->
            // Range requests are only supported for uncompressed resources.
            if (entry.compressionMethod != java.util.zip.ZipEntry.STORED) {
                throw IllegalArgumentException("range requests are not supported for compressed resources")
            }

            // Elvis binds tighter than <, so an open-ended range (null end) compares against
            // Long.MIN_VALUE and never fails here; with size 100, an end of 101 throws.
            if (entry.uncompressedSize < byteRange.end ?: Long.MIN_VALUE) {
                throw IllegalArgumentException("range end is out of the bound of the file")
            }

            // A null end becomes Long.MAX_VALUE, so open ranges pass; an empty range such as start
            // 10, end 10 is rejected.
            if ((byteRange.end ?: Long.MAX_VALUE) <= byteRange.start) {
                throw IllegalArgumentException(
                    "end of range must be greater than start of range: " +
                        "${byteRange.end} is not greater than ${byteRange.start}"
                )
            }

            if (byteRange.start < 0) {
                throw IllegalArgumentException("start of range must not be lower than 0")
            }

            if (byteRange.start >= entry.uncompressedSize) {
                throw IllegalArgumentException("range start is out of the bound of the file")
            }
        }
    }

    fun getSerializedZipArchiveInformationInternal(): ByteArray {
        val envelope = ZipArchiveEnvelope(dataSource.size, zipArchiveInformation)
        return ZipInfoSerializer(envelope).bytes
    }

    fun fetchMetadataInternal(path: String, options: ResourceRequestOptions): ResourceMetadata {
        return metadataMap[path] ?: throw ZipErrors.ResourceNotFoundException()
    }

    fun fetchInternal(path: String, options: ResourceRequestOptions): ResourceResponse {
        val entry = entries[path]
        val resource = entry?.let {
            // Validation runs before the response is built, so a bad range throws
            // IllegalArgumentException rather than a not-found error.
            verifyResourceOptions(options, entry)

            ZipEntryResponse(
                entry = entry,
                resourceOptions = options,
                dataSource = dataSource,
                chunkDescriptors = zipArchiveInformation.dataChunkDescriptors.subList(
                    entry.startChunkIndex,
                    entry.startChunkIndex + entry.numChunks
                ),
                metadata = fetchMetadata(path, options),
                cache = cache
            )
        }

        // A null resource means no entry has this path.
        return resource ?: throw ZipErrors.ResourceNotFoundException()
    }
}
