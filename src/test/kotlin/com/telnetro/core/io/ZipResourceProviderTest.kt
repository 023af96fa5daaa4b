/*
 * Robolectric tests of the zip-backed resource provider built over an in-memory EPUB. They cover
 * listing entries, fetching whole entries or byte ranges, reading metadata, and rebuilding the
 * provider from its serialized archive information. The serialized bytes are then damaged in
 * targeted ways, and each failed create must carry a specific ZipErrors cause inside its Error
 * result.
 */
package com.telnetro.core.io

import app.coroutines.ZipErrors
import app.reader.ReadingSystemEngineFactory
import app.reader.TestPublications
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resourceio.ResourceProviderErrors

@RunWith(RobolectricTestRunner::class)
class ZipResourceProviderTest {
    private val epub = TestPublications.epub(listOf("<p>One.</p>", "<p>Two.</p>"))
    private val dataSource = TestPublications.dataSource(epub)
    private val chapter = TestPublications.entry(epub, "OEBPS/ch1.xhtml")

    /**
     * Builds a fresh provider through the engine factory on each call; the cast makes a failed
     * creation fail the test with ClassCastException.
     */
    private fun provider() = runBlocking {
        (ReadingSystemEngineFactory.create().createZipResourceProvider(dataSource, ZipResourceProviderOptions()) as TelnetroResult.Success).data
    }

    @Test
    fun servesEntriesBuiltFromADataSourceAndFromTheSavedInformation() = runBlocking<Unit> {
        val provider = provider()
        assertEquals(
            listOf("mimetype", "META-INF/container.xml", "OEBPS/content.opf", "OEBPS/ch1.xhtml", "OEBPS/ch2.xhtml"),
            provider.resourceManifest.map { it.path },
        )
        assertArrayEquals(chapter, provider.fetch("OEBPS/ch1.xhtml").readBytes())
        // ByteRange(12, 16) returns the four bytes at offsets 12 to 15, so its end is exclusive;
        // ByteRange(12) below reads to the end of the 20-byte entry.
        assertEquals("epub", String(provider.fetch("mimetype", ResourceRequestOptions(ByteRange(12, 16))).readBytes()))
        assertEquals("epub+zip", String(provider.fetch("mimetype", ResourceRequestOptions(ByteRange(12))).readBytes()))
        assertEquals(ResourceMetadata(false, "OEBPS/ch1.xhtml", chapter.size.toLong()), provider.fetchMetadata("OEBPS/ch1.xhtml"))

        // Rebuilding from the saved information over the same data source must give the same
        // manifest and contents without rescanning the archive.
        val rebuilt = (ZipResourceProvider.create(dataSource, provider.serializedZipArchiveInformation) as TelnetroResult.Success).data
        assertEquals(provider.resourceManifest, rebuilt.resourceManifest)
        assertArrayEquals(chapter, rebuilt.fetch("OEBPS/ch1.xhtml").readBytes())
    }

    @Test
    fun unknownPathsBadRangesAndBadSavedInformationFail() = runBlocking<Unit> {
        val provider = provider()
        assertThrows(ResourceProviderErrors.NotFoundException::class.java) { provider.fetch("OEBPS/none.xhtml") }
        assertThrows(ResourceProviderErrors.NotFoundException::class.java) { provider.fetchMetadata("OEBPS/none.xhtml") }
        // Against the 20-byte mimetype entry, an empty range (4, 4), an end past it (21) and a
        // start at its end (20) are refused; ch1.xhtml refuses even a range inside it.
        listOf(ByteRange(0, 2) to "OEBPS/ch1.xhtml", ByteRange(4, 4) to "mimetype", ByteRange(0, 21) to "mimetype", ByteRange(20) to "mimetype")
            .forEach { (range, path) -> assertThrows(IllegalArgumentException::class.java) { provider.fetch(path, ResourceRequestOptions(range)) } }

        val saved = provider.serializedZipArchiveInformation
        // The last case below expects this hash to appear as text in the saved bytes; ISO-8859-1
        // maps each byte to one char and back, so the replace changes only that text.
        val hash = provider.zipArchiveInformation.signature.sha1Hash
        // In order, the cases are: a four-byte prefix plus one byte, too short for a header; the
        // first four bytes swapped; byte 4, which the expected error shows is the version, set to
        // 2; the EPUB grown by one byte; and the stored hash replaced by forty zeros.
        val failures = listOf(
            dataSource to "CZAI".toByteArray() + 1,
            dataSource to "CZIP".toByteArray() + saved.drop(4),
            dataSource to saved.copyOf().also { it[4] = 2 },
            TestPublications.dataSource(epub + 0) to saved,
            dataSource to String(saved, Charsets.ISO_8859_1).replace(hash, "0".repeat(40)).toByteArray(Charsets.ISO_8859_1),
        ).map { (source, bytes) -> (ZipResourceProvider.create(source, bytes) as TelnetroResult.Error).exception.cause!!::class }
        // The causes, not the Error's own exception, are compared, and in the same order as the
        // failures list.
        assertEquals(
            listOf(
                ZipErrors.ZipHeaderException.TruncatedZipHeaderException::class,
                ZipErrors.ZipHeaderException.InvalidZipMagicException::class,
                ZipErrors.ZipHeaderException.UnsupportedZipVersionException::class,
                ZipErrors.ZipSizeMismatchException::class,
                ZipErrors.ZipHashMismatchException::class,
            ),
            failures,
        )
    }
}
