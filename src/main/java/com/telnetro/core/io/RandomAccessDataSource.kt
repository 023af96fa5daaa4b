package com.telnetro.core.io

/**
 * Publication bytes that the reading system reads in ranges, for example a file or a download.
 */
public interface RandomAccessDataSource {
    /** Total size in bytes. */
    public val size: Long

    /** Returns the bytes from [start] (inclusive) to [end] (exclusive). */
    public fun fetchChunk(start: Long, end: Long): ByteArray
}
