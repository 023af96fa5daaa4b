/*
 * Stand-in for Readium's readium-shared 2.x fetchers (see UserException.kt): a Fetcher hands out
 * the publication's resources by href; the transforming pair rewrites what a resource reads.
 */
package org.readium.r2.shared.fetcher

import org.readium.r2.shared.UserException
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.util.Try

interface Resource {
    suspend fun link(): Link

    suspend fun read(range: LongRange? = null): Try<ByteArray, Exception>

    suspend fun close() {}

    sealed class Exception(message: String?, cause: Throwable?) : UserException(message, cause) {
        class Other(cause: Throwable) : Exception(cause.message, cause)
    }
}

interface Fetcher {
    fun get(link: Link): Resource

    fun get(href: String): Resource = get(Link(href))
}

class TransformingFetcher(private val fetcher: Fetcher, private val transformer: (Resource) -> Resource) : Fetcher {
    override fun get(link: Link): Resource = transformer(fetcher.get(link))
}

/** Reads the whole resource, transforms it, then cuts the asked range out of the result. */
abstract class TransformingResource(private val resource: Resource) : Resource {
    abstract suspend fun transform(data: Try<ByteArray, Resource.Exception>): Try<ByteArray, Resource.Exception>

    override suspend fun link(): Link = resource.link()

    override suspend fun read(range: LongRange?): Try<ByteArray, Resource.Exception> {
        val data = transform(resource.read())
        if (range == null || data !is Try.Success) return data
        val bytes = data.value
        return Try.success(bytes.copyOfRange(range.first.toInt().coerceIn(0, bytes.size), (range.last + 1).toInt().coerceIn(0, bytes.size)))
    }
}
