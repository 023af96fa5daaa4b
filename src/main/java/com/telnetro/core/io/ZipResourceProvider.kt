/*
 * Adapts ZipArchiveResourceProvider to the public provider members by forwarding the manifest,
 * fetch, metadata and serialized archive information to its internal counterparts. An instance is
 * built over a random-access data source, zip archive information and a chunk cache size. Callers
 * get one from the companion's create, either as a suspend call returning a TelnetroResult or with
 * success and error callbacks; both forms load through loadZipResourceProvider from serialized
 * archive information.
 */
package com.telnetro.core.io

import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformation
import com.telnetro.readingsystem.exception.TelnetroException
import resourceio.ResourceProviderErrors
import app.coroutines.ZipArchiveResourceProvider
import app.coroutines.loadZipResourceProvider
import app.coroutines.launchResult
import kotlinx.coroutines.MainScope

/**
 * The constructor is internal, so code outside this module cannot construct one directly and must
 * use create.
 */
public class ZipResourceProvider internal constructor(
    dataSource: RandomAccessDataSource,
    public val zipArchiveInformation: ZipArchiveInformation,
    public val chunkCacheSize: Int
) : ZipArchiveResourceProvider(dataSource, zipArchiveInformation, chunkCacheSize) {

    /**
     * Evaluated once, after the superclass constructor has run, and kept in a backing field, so
     * every read returns that same list.
     */
    override val resourceManifest: List<ResourceMetadata> = super.resourceManifestInternal

    /**
     * No default is written here because a Kotlin override inherits the default
     * ResourceRequestOptions() from the declaration it overrides.
     */
    override fun fetch(path: String, options: ResourceRequestOptions): ResourceResponse = super.fetchInternal(path, options)

    @Throws(ResourceProviderErrors.NotFoundException::class)
    override fun fetchMetadata(path: String, options: ResourceRequestOptions): ResourceMetadata = super.fetchMetadataInternal(path, options)

    /**
     * Has no backing field, so the superclass serializes again on every read, and any failure is
     * thrown to the caller.
     */
    public val serializedZipArchiveInformation: ByteArray
        @Throws(Exception::class)
        get() = super.getSerializedZipArchiveInformationInternal()

    public companion object {
        /**
         * The default cache size. Uses 16 MB.
         */
        private const val DEFAULT_CACHE_SIZE: Int = 16_000_000

        /**
         * Creates a initialized zip archive resource provider, coroutine based version.
         */
        public suspend fun create(
            dataSource: RandomAccessDataSource,
            serializedZipArchiveInformation: ByteArray,
            chunkCacheSize: Int = DEFAULT_CACHE_SIZE
        ): TelnetroResult<ZipResourceProvider> {
            // Failures come back as TelnetroResult.Error rather than as thrown exceptions.
            // chunkCacheSize defaults to 16,000,000 bytes.
            return loadZipResourceProvider(dataSource, serializedZipArchiveInformation, chunkCacheSize)
        }

        /**
         * Creates a initialized zip archive resource provider, callback based version.
         */
        public fun create(
            dataSource: RandomAccessDataSource,
            serializedZipArchiveInformation: ByteArray,
            chunkCacheSize: Int = DEFAULT_CACHE_SIZE,
            onSuccess: (ZipResourceProvider) -> Unit,
            onError: (TelnetroException) -> Unit,
        ) {
            // A new MainScope, whose dispatcher is Dispatchers.Main, runs the same loader as the
            // suspend form, and launchResult receives both callbacks.
            MainScope().launchResult({ loadZipResourceProvider(dataSource, serializedZipArchiveInformation, chunkCacheSize) }, onSuccess, onError)
        }
    }
}
