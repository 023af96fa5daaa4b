package app.coroutines

import archive.ZipArchiveEnvelope
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

/**
 * The saved form read by parseZipResourceProvider: the ASCII magic "CZAI", the version byte 1,
 * then the envelope as JSON.
 */
class ZipInfoSerializer(private val envelope: ZipArchiveEnvelope) {
    /**
     * Recomputed on every read. The header is 5 bytes (4 of magic and 1 of version), so the JSON
     * starts at offset 5.
     */
    val bytes: ByteArray
        get() = "CZAI".toByteArray(Charsets.US_ASCII) + byteArrayOf(1) + jacksonObjectMapper().writeValueAsBytes(envelope)
}

/**
 * The subclass keeps the generic type for Jackson when reading the envelope back.
 */
class ZipArchiveInfoTypeRef : TypeReference<ZipArchiveEnvelope>()
