/*
 * Opens a Readium publication whose resources may be encrypted with a custom scheme. open reads
 * META-INF/encryption.xml through the given fetcher, and parseEncryptionXML turns it into a map
 * from cipher reference URI to algorithm URI. That map and the key are shared by each
 * OnDemandDecryptionResource the wrapping TransformingFetcher creates, so each resource is
 * decrypted only when its bytes are read. When the key is empty, or encryption.xml cannot be read
 * or lists nothing usable, the original fetcher is returned; a parse error fails the opening
 * instead.
 */
package br.com.brisatia.ubookapp.app.security

import com.brisatia.helper.SecurityHelper
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.readium.r2.shared.UserException
import org.readium.r2.shared.fetcher.Fetcher
import org.readium.r2.shared.fetcher.Resource
import org.readium.r2.shared.fetcher.TransformingFetcher
import org.readium.r2.shared.fetcher.TransformingResource
import org.readium.r2.shared.publication.ContentProtection
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.PublicationAsset
import org.readium.r2.shared.publication.services.ContentProtectionService
import org.readium.r2.shared.util.Try
import org.w3c.dom.Element
import org.xml.sax.InputSource

/**
 * Implementação customizada do ContentProtection que usa SecurityHelper.
 *
 * Parseia o arquivo META-INF/encryption.xml para descobrir quais recursos estão criptografados
 * e qual algoritmo foi usado, então descriptografa on-demand sem necessidade de carregar
 * todo o conteúdo em memória.
 */
class UBReadiumContentProtection(private val drmKey: String) : ContentProtection {

    override suspend fun open(
        asset: PublicationAsset,
        fetcher: Fetcher,
        credentials: String?,
        allowUserInteraction: Boolean,
        sender: Any?
    ): Try<ContentProtection.ProtectedAsset, Publication.OpeningException> {

        // An empty key means no decryption is attempted, so the asset opens with the unchanged
        // fetcher and no protection service.
        if (drmKey.isEmpty()) {
            return Try.success(ContentProtection.ProtectedAsset(asset, fetcher) {})
        }

        val encryptionResource = fetcher.get("/META-INF/encryption.xml")
        val result = encryptionResource.read()
        // The resource is closed right after its one read, since only its bytes are needed below.
        encryptionResource.close()

        // A missing or unreadable encryption.xml is treated as an unencrypted publication rather
        // than as an error.
        if (result !is Try.Success) {
            return Try.success(ContentProtection.ProtectedAsset(asset, fetcher) {})
        }

        // A malformed encryption.xml fails the opening, so encrypted resources are never served as
        // they are.
        val encryptionMap = parseEncryptionXML(String(result.getOrThrow(), Charsets.UTF_8))
            ?: return Try.failure(Publication.OpeningException.ParsingFailed())

        // No usable EncryptedData entries means there is nothing to decrypt, so the plain fetcher
        // is kept.
        if (encryptionMap.isEmpty()) {
            return Try.success(ContentProtection.ProtectedAsset(asset, fetcher) {})
        }

        // Every resource fetched after opening passes through this wrapper, and the wrapper
        // decides per resource whether to decrypt.
        val drmFetcher = TransformingFetcher(fetcher) { resource ->
            OnDemandDecryptionResource(resource, drmKey, encryptionMap)
        }

        return Try.success(
            ContentProtection.ProtectedAsset(asset, drmFetcher) {
                // Replaces the ContentProtectionService with one that is not restricted, exposes
                // the key as its credentials and allows copy and print without limit.
                servicesBuilder.decorate(ContentProtectionService::class) { _ ->
                    {
                        CustomContentProtectionService(
                            isRestricted = false,
                            credentials = drmKey,
                            rights = UnrestrictedUserRights()
                        )
                    }
                }
            }
        )
    }

    /**
     * Returns a map from each CipherReference URI to its EncryptionMethod Algorithm, or null if
     * parsing throws. Only the first EncryptionMethod and CipherReference inside each
     * EncryptedData are read, and entries lacking either value are dropped. A later EncryptedData
     * with the same URI overwrites the earlier one.
     */
    private fun parseEncryptionXML(xmlString: String): Map<String, String>? {
        val map = mutableMapOf<String, String>()
        try {
            val factory = DocumentBuilderFactory.newInstance()
            // Namespace awareness is required so that getElementsByTagNameNS below can match the
            // XML Encryption namespace.
            factory.isNamespaceAware = true
            // Bloqueia a resolução de entidades externas (XXE) quando o parser suporta
            runCatching { factory.setFeature("http://xml.org/sax/features/external-general-entities", false) }
            // Each feature is set in its own runCatching, so a parser that lacks one feature still
            // gets the other.
            runCatching { factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
            factory.isExpandEntityReferences = false
            val doc = factory.newDocumentBuilder().parse(InputSource(StringReader(xmlString)))
            val encryptions = doc.getElementsByTagNameNS(
                "http://www.w3.org/2001/04/xmlenc#", "EncryptedData"
            )
            for (i in 0 until encryptions.length) {
                val encData = encryptions.item(i) as? Element ?: continue
                val method = encData
                    .getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "EncryptionMethod")
                    .item(0) as? Element
                val algo = method?.getAttribute("Algorithm") ?: ""
                val ref = encData
                    .getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "CipherReference")
                    .item(0) as? Element
                val href = ref?.getAttribute("URI") ?: ""
                if (href.isNotEmpty() && algo.isNotEmpty()) {
                    map[href] = algo
                }
            }
        } catch (e: Exception) {
            // Any parse error is reported as no map at all.
            e.printStackTrace()
            return null
        }
        return map
    }

    /**
     * Fixed-value service attached to the publication; error is always null, so it reports no
     * failure.
     */
    private class CustomContentProtectionService(
        override val isRestricted: Boolean,
        override val credentials: String?,
        override val rights: ContentProtectionService.UserRights,
    ) : ContentProtectionService {
        override val error: UserException? = null
    }

    private class OnDemandDecryptionResource(
        resource: Resource,
        private val drmKey: String,
        private val encryptionMap: Map<String, String>
    ) : TransformingResource(resource) {

        override suspend fun transform(
            data: org.readium.r2.shared.util.Try<ByteArray, org.readium.r2.shared.fetcher.Resource.Exception>
        ): org.readium.r2.shared.util.Try<ByteArray, org.readium.r2.shared.fetcher.Resource.Exception> {
            val linkHref = link().href
            // The algorithm is found by checking whether the link href contains a map key, so the
            // key OEBPS/ch1.xhtml matches the href /OEBPS/ch1.xhtml. The first matching entry in
            // map order wins.
            val algo = encryptionMap.entries.firstOrNull { linkHref.contains(it.key) }?.value
            // Resources with no match or with another algorithm pass through unchanged, as do
            // failed reads below.
            if (algo != "http://brisatia.com/2020/algorithmDrm") return data

            val encryptedBytes = when (data) {
                is Try.Success -> data.getOrThrow()
                else -> return data
            }

            // The whole resource's bytes are decrypted in one call with the publication key.
            val decrypted = SecurityHelper.decryptEpubData(encryptedBytes, true, drmKey)
            // An empty result is reported as a resource error rather than handed to the reader as
            // an empty document.
            if (decrypted.isEmpty()) {
                return Try.failure(
                    org.readium.r2.shared.fetcher.Resource.Exception.Other(
                        Exception("Decrypted data is empty")
                    )
                )
            }
            return Try.success(decrypted)
        }
    }

    /**
     * Every right check and every action reports success, so copying and printing have no limit.
     */
    private class UnrestrictedUserRights : ContentProtectionService.UserRights {
        override val canCopy: Boolean = true
        override val canPrint: Boolean = true
        override fun canCopy(text: String): Boolean = true
        override fun canPrint(pageCount: Int): Boolean = true
        override fun copy(text: String): Boolean = true
        override fun print(pageCount: Int): Boolean = true
    }
}
