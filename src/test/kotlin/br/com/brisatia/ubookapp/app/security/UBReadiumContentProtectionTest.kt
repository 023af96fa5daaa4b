package br.com.brisatia.ubookapp.app.security

import java.io.FileNotFoundException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.fetcher.Fetcher
import org.readium.r2.shared.fetcher.Resource
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.asset.PublicationAsset
import org.readium.r2.shared.util.Try
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UBReadiumContentProtectionTest {
    private class MapFetcher(private val files: Map<String, String>) : Fetcher {
        override fun get(link: Link): Resource = object : Resource {
            override suspend fun link() = link
            override suspend fun read(range: LongRange?): Try<ByteArray, Resource.Exception> =
                files[link.href]?.let { Try.success(it.toByteArray()) } ?: Try.failure(Resource.Exception.Other(FileNotFoundException(link.href)))
        }
    }

    private val asset = object : PublicationAsset {}
    private val files = mapOf(
        "/META-INF/encryption.xml" to """<encryption xmlns="urn:oasis:names:tc:opendocument:xmlns:container" xmlns:enc="http://www.w3.org/2001/04/xmlenc#">""" +
            """<enc:EncryptedData><enc:EncryptionMethod Algorithm="http://brisatia.com/2020/algorithmDrm"/>""" +
            """<enc:CipherData><enc:CipherReference URI="OEBPS/ch1.xhtml"/></enc:CipherData></enc:EncryptedData></encryption>""",
        "/OEBPS/ch1.xhtml" to "sealed",
        "/OEBPS/ch2.xhtml" to "plain",
    )

    private fun open(key: String, fetcher: Fetcher) =
        runBlocking { UBReadiumContentProtection(key).open(asset, fetcher, null, false, null).getOrThrow().fetcher }

    @Test
    fun wrapsTheListedResourcesAndOpensOthersUnprotected() = runBlocking<Unit> {
        val protected = open("key", MapFetcher(files))
        // The maker's DRM refuses, so the listed resource fails to read.
        assertTrue(protected.get("/OEBPS/ch1.xhtml").read() is Try.Failure)
        assertEquals("plain", String(protected.get("/OEBPS/ch2.xhtml").read().getOrThrow()))

        val fetcher = MapFetcher(files)
        assertSame(fetcher, open("", fetcher))
        val withoutEncryption = MapFetcher(files - "/META-INF/encryption.xml")
        assertSame(withoutEncryption, open("key", withoutEncryption))
    }
}
