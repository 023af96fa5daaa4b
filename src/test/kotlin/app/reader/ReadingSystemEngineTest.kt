/*
 * Exercises a ReadingSystemEngine from ReadingSystemEngineFactory under Robolectric. The tests
 * cover loading and unloading EPUB and PDF publications, decrypting resources, sync-media players,
 * licence events, renderer option notifications and text fetched around a locator. Tests that need
 * to see the bridge pass their own renderer factory. They either capture the NativeSide to post as
 * the renderer, or wrap the JsSide to record what is sent. Posted notifications are checked only
 * after the main looper is idled, since the bridge delivers them on the main thread.
 */
package app.reader

import android.os.Looper
import app.reader.TestPublications.dataSource
import app.reader.TestPublications.epub
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineLicenseOptions
import com.telnetro.readingsystem.base.EncryptionMethod
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.EpubReaderPublication
import com.telnetro.readingsystem.base.EpubResourceProviderLoadConfig
import com.telnetro.readingsystem.base.LicenseEngineEventData
import com.telnetro.readingsystem.base.PdfRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.Renderer
import com.telnetro.readingsystem.base.SyncMediaPlayerInitOptions
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.listener.OnLicenseEventListener
import com.telnetro.readingsystem.renderer.SingleDocumentScrollRendererOptions
import com.telnetro.readingsystem.renderer.StackRendererOptions
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rendererstandin.JsSide
import rendererstandin.NativeSide
import rendererstandin.RendererStandIn

@RunWith(RobolectricTestRunner::class)
class ReadingSystemEngineTest {
    /**
     * A fresh engine for each test, since JUnit makes a new instance for each test method.
     */
    private val engine = ReadingSystemEngineFactory.create()

    /**
     * Casts to Success, so an Error result fails the test with ClassCastException.
     */
    private fun <T> TelnetroResult<T>.data(): T = (this as TelnetroResult.Success).data

    private suspend fun ReadingSystemEngine.loadEpub(bytes: ByteArray): EpubReaderPublication =
        loadEpub(EpubRandomAccessDataSourceLoadConfig(dataSource(bytes))).data()

    /** The data sources the renderer can still read. */
    private fun registeredDataSources(engine: ReadingSystemEngine) = (1..20).mapNotNull { (engine as ReadingSystemEngineImpl).getDataSource(it) }

    @Test
    fun loadsListsAndUnloadsPublications() = runBlocking<Unit> {
        val epubSource = dataSource(epub(listOf("<p>One.</p>", "<p>Two.</p>")))
        val epub = engine.loadEpub(EpubRandomAccessDataSourceLoadConfig(epubSource)).data()
        assertEquals("Test Book", epub.publication.metadata?.title)
        assertEquals(TestPublications.UID, epub.publication.metadata?.uniqueIdentifier?.content?.value)
        // Reader documents follow the chapter order in which epub built them.
        assertEquals(listOf("OEBPS/ch1.xhtml", "OEBPS/ch2.xhtml"), epub.readerDocuments.map { it.path })
        val pdfSource = dataSource(TestPublications.pdf(3))
        val pdf = engine.loadPdf(PdfRandomAccessDataSourceLoadConfig(pdfSource)).data()
        assertEquals(3, pdf.readerDocuments.size)
        assertEquals(pdfSource.size, pdf.publication.size)
        assertEquals(listOf(epub, pdf), engine.readerPublications)
        // Both data sources stay registered, in load order, while their publications are loaded.
        assertEquals(listOf(epubSource, pdfSource), registeredDataSources(engine))

        // A publication from another engine is rejected.
        assertThrows(IllegalArgumentException::class.java) { ReadingSystemEngineFactory.create().unloadPublication(epub) }
        engine.readerView.setReaderDocuments(epub.readerDocuments)
        // Unloading is refused while the reader view still shows the publication's documents, so
        // the view is cleared first.
        assertThrows(IllegalStateException::class.java) { engine.unloadPublication(epub) }
        engine.readerView.setReaderDocuments(emptyList())
        engine.unloadPublication(epub)
        assertEquals(listOf(pdf), engine.readerPublications)
        // Unloading also frees the EPUB's data source, leaving only the PDF's.
        assertEquals(listOf(pdfSource), registeredDataSources(engine))

        // A load the renderer refuses frees its data source too.
        assertTrue(engine.loadPdf(PdfRandomAccessDataSourceLoadConfig(dataSource("not a pdf".toByteArray()))) is TelnetroResult.Error)
        assertTrue(engine.loadEpub(EpubRandomAccessDataSourceLoadConfig(dataSource("not a zip".toByteArray()))) is TelnetroResult.Error)
        assertEquals(listOf(pdfSource), registeredDataSources(engine))
    }

    @Test
    fun loadsAnEpubFromAResourceProviderDecryptingItsListedResources() = runBlocking<Unit> {
        // Reversing is its own inverse, so decrypt undoes the reversal the builder applies to ch2.
        val reverse = object : EncryptionMethod {
            override val name = "urn:test:reverse"
            override fun decrypt(data: ByteArray) = data.reversedArray()
        }
        // ch1 is listed under the IDPF embedding algorithm and ch2 under the test method's name;
        // ch3 is not listed and stays plain.
        val encryption = """<encryption xmlns="urn:oasis:names:tc:opendocument:xmlns:container" xmlns:enc="http://www.w3.org/2001/04/xmlenc#">""" +
            listOf("http://www.idpf.org/2008/embedding" to "OEBPS/ch1.xhtml", "urn:test:reverse" to "OEBPS/ch2.xhtml").joinToString("") { (algorithm, uri) ->
                """<enc:EncryptedData><enc:EncryptionMethod Algorithm="$algorithm"/><enc:CipherData><enc:CipherReference URI="$uri"/></enc:CipherData></enc:EncryptedData>"""
            } + "</encryption>"
        // The lambda encodes each listed chapter on its way into the archive; the engine must undo
        // both encodings to give back the plain texts.
        val bytes = epub(listOf("<p>Obfuscated.</p>", "<p>Reversed.</p>", "<p>Plain.</p>"), mapOf("META-INF/encryption.xml" to encryption)) { path, data ->
            when (path) {
                "OEBPS/ch1.xhtml" -> TestPublications.obfuscate(data)
                "OEBPS/ch2.xhtml" -> data.reversedArray()
                else -> data
            }
        }
        val provider = engine.createZipResourceProvider(dataSource(bytes), ZipResourceProviderOptions()).data()
        // Only the custom method is passed in, so ch1 must be decoded without a supplied method.
        val epub = engine.loadEpub(EpubResourceProviderLoadConfig(provider, encryptionMethods = listOf(reverse))).data()

        engine.readerView.setReaderDocuments(epub.readerDocuments)
        // Content resolvers are created only after the documents are in the reader view, as in the
        // last test.
        val texts = epub.readerDocuments.map { engine.readerView.createContentResolver(it, SimpleLocatorData(it.path)).fetchTextContent() }
        assertEquals(listOf("Obfuscated.", "Reversed.", "Plain."), texts)
    }

    @Test
    fun createsAndDestroysASyncMediaPlayer() = runBlocking<Unit> {
        // This call uses the ByteArray helper above, not the engine's own loadEpub.
        val epub = engine.loadEpub(epub(listOf("<p>One.</p>")))
        val player = engine.createSyncMediaPlayer(epub.createSyncMediaTimeline(), SyncMediaPlayerInitOptions())
        assertEquals(listOf(player), engine.syncMediaPlayers)
        engine.destroySyncMediaPlayer(player)
        assertTrue(player.destroyed)
        // Destroying a player removes it from the engine's list as well as marking it destroyed.
        assertEquals(emptyList<Any>(), engine.syncMediaPlayers)

        // A timeline the engine did not create is rejected, even though it names a publication
        // this engine loaded.
        val foreign = object : SyncMediaTimeline {
            override val readerPublication = epub
        }
        assertThrows(IllegalArgumentException::class.java) { engine.createSyncMediaPlayer(foreign, SyncMediaPlayerInitOptions()) }
    }

    @Test
    fun licenceEventsReachTheListenersByType() {
        lateinit var native: NativeSide
        // The factory hook captures the bridge's NativeSide, so the test can post messages as the
        // renderer would.
        val engine = ReadingSystemEngineFactory.create(ReadingSystemEngineLicenseOptions("")) { RendererStandIn(it).also { _ -> native = it } }
        val events = mutableListOf<String>()
        engine.addOnLicenseEventListener(object : OnLicenseEventListener {
            override fun onLicenseReadingSessionPending(eventData: LicenseEngineEventData) { events += "pending" }
            override fun onLicenseReadingSessionBlocked(eventData: LicenseEngineEventData) { events += "blocked" }
            override fun onLicenseReadingSessionStarted(eventData: LicenseEngineEventData) { events += "started" }
            override fun onLicenseReadingSessionContinued(eventData: LicenseEngineEventData) { events += "continued" }
            override fun onLicenseReadingSessionOffline(eventData: LicenseEngineEventData) { events += "offline" }
        })
        // Idling runs the posted notifications; one blocked event arrives before the test posts
        // anything.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("blocked"), events)

        // SEARCH_RESULT_FOUND, sent on the engine channel, reaches none of the five callbacks, as
        // the next assertion checks.
        listOf("LICENSE_READING_SESSION_PENDING", "LICENSE_READING_SESSION_CONTINUED", "SEARCH_RESULT_FOUND").forEach {
            native.post("READING_SYSTEM_ENGINE", """{"type":"$it"}""")
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("blocked", "pending", "continued"), events)
    }

    @Test
    fun rendererOptionChangesReachTheRendererUnderEachRenderersId() {
        val sent = mutableListOf<JsonNode>()
        // Wraps the renderer so that each notification's configuration object is recorded before
        // it is passed on.
        val engine = ReadingSystemEngineFactory.create { native ->
            val standIn = RendererStandIn(native)
            object : JsSide by standIn {
                override fun notify(channel: String, message: String) {
                    sent.add(ObjectMapper().readTree(message)["configuration"])
                    standIn.notify(channel, message)
                }
            }
        }
        val stack = Renderer.Stack()
        val scroll = Renderer.SingleDocumentScroll()
        engine.readerView.addRenderer(stack)
        engine.readerView.addRenderer(scroll)
        stack.options = StackRendererOptions(ignoreAspectRatio = true)
        scroll.options = SingleDocumentScrollRendererOptions(pageBackgroundColor = "#000000")

        // Adding each renderer sends its configuration once, and each options change sends it
        // again.
        assertEquals(listOf("STACK", "SINGLE_DOCUMENT_SCROLL", "STACK", "SINGLE_DOCUMENT_SCROLL"), sent.map { it["rendererType"].asText() })
        // A renderer keeps its id across notifications, while the two renderers get different ids.
        assertEquals(sent.map { it["id"] }.take(2), sent.map { it["id"] }.drop(2))
        assertNotEquals(sent[0]["id"], sent[1]["id"])
        // The new options travel inside the configuration of the renderer that changed.
        assertTrue(sent[2]["options"]["ignoreAspectRatio"].asBoolean())
        assertEquals("#000000", sent[3]["options"]["pageBackgroundColor"].asText())
    }

    @Test
    fun contentResolverAsksTheRendererForTextAroundALocator() = runBlocking<Unit> {
        val epub = engine.loadEpub(epub(listOf("<p>One.</p>", "<h1>Alpha beta.</h1><p>Gamma <em>delta</em>.</p>")))
        engine.readerView.setReaderDocuments(epub.readerDocuments)
        // The locator points into ch2, the second reader document.
        val resolver = engine.readerView.createContentResolver(epub.readerDocuments[1], SimpleLocatorData("OEBPS/ch2.xhtml#char=18"))
        assertEquals("Gamma delta.", resolver.fetchTextContent())
        // The offsets are character counts: delta is 5 characters, and Gamma with its trailing
        // space is 6.
        assertEquals("delta", resolver.fetchTextContentAfter(5))
        assertEquals("Gamma ", resolver.fetchTextContentBefore(6))
    }
}
