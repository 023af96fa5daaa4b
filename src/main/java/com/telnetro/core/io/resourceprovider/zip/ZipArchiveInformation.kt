package com.telnetro.core.io.resourceprovider.zip

import com.fasterxml.jackson.core.JsonGenerator

/**
 * Where each entry of a zip archive lies in the archive's data: every entry is read from
 * [ZipEntry.numChunks] consecutive data chunks. The signature's SHA-1 covers a range within one
 * chunk, so a saved copy of this information can be checked against the archive it describes.
 */
public data class ZipArchiveInformation(
    val signature: ZipArchiveSignature,
    val zipEntries: List<ZipEntry>,
    val dataChunkDescriptors: List<DataChunkDescriptor>,
)

/**
 * [sha1Hash] covers [rangeWithinDataChunk] inside the chunk at [dataChunkIndex] of
 * dataChunkDescriptors.
 */
public data class ZipArchiveSignature(
    val sha1Hash: String,
    val rangeWithinDataChunk: DataChunkDescriptor,
    val dataChunkIndex: Int,
)

/** A range of bytes, from [start] (inclusive) to [end] (exclusive). */
public data class DataChunkDescriptor(val start: Long, val end: Long)

/** [compressionMethod] is the zip method: 0 stored, 8 deflated. */
public data class ZipEntry(
    val path: String,
    val compressionMethod: Int,
    val uncompressedSize: Long,
    val startChunkIndex: Int,
    val numChunks: Int,
)

/** [chunkCacheSize] is the number of bytes of data chunks kept in memory; it must be above 0. */
public data class ZipResourceProviderOptions(val chunkCacheSize: Int = 16_000_000) {
    /**
     * Writes the single field with no braces of its own; the enclosing object is opened by the
     * caller.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeNumberField("chunkCacheSize", chunkCacheSize)
    }
}
