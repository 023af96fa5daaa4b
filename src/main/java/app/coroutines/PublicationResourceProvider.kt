package app.coroutines

import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.ResourceResponse
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.core.publication.epub.XmlEncryptionEntry
import com.telnetro.readingsystem.base.EncryptionMethod

/**
 * Serves a publication's resources from [resourceProvider], decrypting each resource that
 * encryption.xml lists with the first of [encryptionMethods] named after its algorithm. Listed
 * resources without a matching method, and unlisted ones, pass through unchanged.
 */
internal class PublicationResourceProvider(
    xmlEncryptionEntries: List<XmlEncryptionEntry>,
    private val encryptionMethods: List<EncryptionMethod>,
    private val resourceProvider: ResourceProvider,
    val id: Int,
) : ResourceProvider {
    /**
     * associate keeps the last entry when a path is listed twice, so each path has one algorithm.
     */
    private val algorithms = xmlEncryptionEntries.associate { it.path to it.algorithm }

    override val resourceManifest: List<ResourceMetadata>
        get() = resourceProvider.resourceManifest

    override fun fetchMetadata(path: String, options: ResourceRequestOptions): ResourceMetadata =
        resourceProvider.fetchMetadata(path, options)

    override fun fetch(path: String, options: ResourceRequestOptions): ResourceResponse {
        // The method's name must equal the algorithm exactly, and the first match wins. An
        // unlisted path, or one with no matching method, is fetched with the caller's options
        // untouched.
        val method = algorithms[path]?.let { algorithm -> encryptionMethods.firstOrNull { it.name == algorithm } }
            ?: return resourceProvider.fetch(path, options)
        // The whole resource is decrypted before a range is cut out of it.
        val response = resourceProvider.fetch(path)
        return object : ResourceResponse {
            override val metadata: ResourceMetadata = response.metadata

            override fun readBytes(): ByteArray {
                // Decryption runs again on every call to readBytes.
                val data = method.decrypt(response.readBytes())
                val range = options.range ?: return data
                // The end is exclusive and an open end runs to the end of the data. For example,
                // start 4 with no end on 10 decrypted bytes gives bytes 4 to 9.
                return data.copyOfRange(range.start.toInt(), (range.end ?: data.size.toLong()).toInt())
            }
        }
    }
}
