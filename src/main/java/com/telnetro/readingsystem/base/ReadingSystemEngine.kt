package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.ZipResourceProvider
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.core.publication.epub.EpubPublicationData
import com.telnetro.core.publication.pdf.PdfPublicationData
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.listener.OnLicenseEventListener
import com.telnetro.readingsystem.search.ReaderDocumentSearch

/**
 * The reading system: loads EPUB and PDF publications into the renderer, shows their documents in
 * its reader view and plays their sync media. Each load comes as a suspend function returning a
 * [TelnetroResult] and as a callback version run on the main thread.
 */
interface ReadingSystemEngine {
    val readerView: ReaderView
    val readerDocumentSearch: ReaderDocumentSearch
    val readerPublications: List<ReaderPublication>
    val syncMediaPlayers: List<SyncMediaPlayer>

    /**
     * The overloads differ only in the config type: a random-access data source or a resource
     * provider.
     */
    fun loadEpub(config: EpubRandomAccessDataSourceLoadConfig, onSuccess: (EpubReaderPublication) -> Unit, onError: (TelnetroException) -> Unit)
    suspend fun loadEpub(config: EpubRandomAccessDataSourceLoadConfig): TelnetroResult<EpubReaderPublication>
    fun loadEpub(config: EpubResourceProviderLoadConfig, onSuccess: (EpubReaderPublication) -> Unit, onError: (TelnetroException) -> Unit)
    suspend fun loadEpub(config: EpubResourceProviderLoadConfig): TelnetroResult<EpubReaderPublication>
    fun loadPdf(config: PdfRandomAccessDataSourceLoadConfig, onSuccess: (PdfReaderPublication) -> Unit, onError: (TelnetroException) -> Unit)
    suspend fun loadPdf(config: PdfRandomAccessDataSourceLoadConfig): TelnetroResult<PdfReaderPublication>
    /**
     * loadPublication takes the former configurations, which carry their own size. It has callback
     * versions only.
     */
    fun loadPublication(config: PublicationLoadConfiguration.Epub, onSuccess: (EpubReaderPublication) -> Unit, onError: (TelnetroException) -> Unit)
    fun loadPublication(config: PublicationLoadConfiguration.Pdf, onSuccess: (PdfReaderPublication) -> Unit, onError: (TelnetroException) -> Unit)

    /** Throws IllegalArgumentException for another engine's publication, IllegalStateException while it is shown. */
    fun unloadPublication(readerPublication: ReaderPublication)

    /**
     * Listeners are told of license events, such as a reading session pending, blocked, started,
     * continued or offline.
     */
    fun addOnLicenseEventListener(listener: OnLicenseEventListener)
    fun removeOnLicenseEventListener(listener: OnLicenseEventListener)

    /**
     * The player plays [timeline], which belongs to one publication. End it with
     * destroySyncMediaPlayer.
     */
    fun createSyncMediaPlayer(timeline: SyncMediaTimeline, options: SyncMediaPlayerInitOptions): SyncMediaPlayer
    fun destroySyncMediaPlayer(player: SyncMediaPlayer)

    /**
     * The options parameter is named zipResourceProviderOptions here but options in the suspend
     * overload. This matters to callers that use named arguments.
     */
    fun createZipResourceProvider(
        dataSource: RandomAccessDataSource,
        zipResourceProviderOptions: ZipResourceProviderOptions,
        onSuccess: (ZipResourceProvider) -> Unit,
        onError: (TelnetroException) -> Unit,
    )
    suspend fun createZipResourceProvider(dataSource: RandomAccessDataSource, options: ZipResourceProviderOptions): TelnetroResult<ZipResourceProvider>
}

interface ReaderPublication {
    /** The documents in reading order: an EPUB's spine items, a PDF's pages. */
    val readerDocuments: List<ReaderDocument>

    suspend fun createSyncMediaTimeline(): SyncMediaTimeline
}

interface EpubReaderPublication : ReaderPublication {
    val publication: EpubPublicationData
}

interface PdfReaderPublication : ReaderPublication {
    val publication: PdfPublicationData
}

interface ReaderDocument {
    val readerPublication: ReaderPublication
    val path: String
}

interface ReaderView {
    /** The documents shown, in view order; a publication with a shown document cannot be unloaded. */
    val readerDocuments: List<ReaderDocument>

    /**
     * Replaces the shown documents. Their publications cannot be unloaded while they are shown.
     */
    fun setReaderDocuments(readerDocuments: List<ReaderDocument>)

    /** The renderer is told of the renderer's configuration now and whenever its options are set. */
    fun addRenderer(renderer: Renderer)

    /** Text around [locator] in a shown document. */
    fun createContentResolver(readerDocument: ReaderDocument, locator: SimpleLocatorData): ContentLocationContentResolver
}

/**
 * Each fetch is its own suspend call on the same document and locator.
 */
interface ContentLocationContentResolver {
    suspend fun fetchTextContent(): String
    suspend fun fetchTextContentAfter(offset: Int): String
    suspend fun fetchTextContentBefore(offset: Int): String
}

interface SyncMediaTimeline {
    val readerPublication: ReaderPublication
}

interface SyncMediaPlayer {
    val timeline: SyncMediaTimeline
    val destroyed: Boolean
}

/**
 * A playbackRate of 1.0 is normal speed, and 2.0 plays twice as fast.
 */
data class SyncMediaPlayerInitOptions(val playbackRate: Double = 1.0) {
    fun serialize(generator: JsonGenerator) {
        generator.writeNumberField("playbackRate", playbackRate)
    }
}

/** Decrypts the resources that encryption.xml lists under the algorithm URI [name]. */
interface EncryptionMethod {
    val name: String

    fun decrypt(data: ByteArray): ByteArray
}
