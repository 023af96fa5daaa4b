package com.telnetro.core.io

import com.telnetro.core.io.base.ResourceMetadata

/**
 * A byte range of a resource: from [start] (inclusive) to [end] (exclusive), or to the resource's
 * end when [end] is null.
 */
public data class ByteRange(val start: Long, val end: Long? = null)

/**
 * A null range requests the whole resource. ByteRange(10) reads from byte 10 to the end.
 */
public data class ResourceRequestOptions(val range: ByteRange? = null)

/**
 * A fetched resource. The bytes are read when asked for, and hold only the requested range.
 */
public interface ResourceResponse {
    public val metadata: ResourceMetadata

    public fun readBytes(): ByteArray
}
