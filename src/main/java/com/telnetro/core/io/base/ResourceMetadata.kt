/*
 * Describes one manifest resource: its path, its size in bytes, and whether it is stored
 * uncompressed.
 */
package com.telnetro.core.io.base

public data class ResourceMetadata(
    val isUncompressed: Boolean,
    val path: String,
    val size: Long,
)
