/*
 * Wraps a loaded publication for the reading-system API. The base class takes its ids and
 * documents from a LoadedPublication, and the EPUB and PDF subclasses add their options and the
 * channels their calls go through. Each document, timeline and player holds a reference back to
 * its publication or timeline.
 */
package app.reader

import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.publication.epub.EpubPublicationData
import com.telnetro.core.publication.pdf.PdfPublicationData
import com.telnetro.readingsystem.base.EncryptionMethod
import com.telnetro.readingsystem.base.EpubReaderPublication
import com.telnetro.readingsystem.base.PdfReaderPublication
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.SyncMediaPlayer
import com.telnetro.readingsystem.base.SyncMediaPlayerInitOptions
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import nativebridge.channels.ReaderPublicationChannel
import nativebridge.channels.ReaderStateChannel
import nativebridge.channels.SearchChannel
import nativebridge.channels.SyncMediaChannel

/**
 * Only the id and data id are kept from the LoadedPublication here; each subclass reads its
 * publication data from it as well.
 */
internal abstract class ReaderPublicationImpl(
    loadedPublication: LoadedPublication,
    val engine: ReadingSystemEngineImpl,
    private val syncMediaChannel: SyncMediaChannel,
) : ReaderPublication {
    val id: Int = loadedPublication.publicationId
    val dataId: DataId = loadedPublication.dataId

    /**
     * Built once at construction, one document per path in the renderer's answer and in its order;
     * ReaderDocumentImpl only stores the reference to this object.
     */
    override val readerDocuments: List<ReaderDocument> =
        loadedPublication.readerPublication.documents.map { ReaderDocumentImpl(this, it) }

    /**
     * Each call asks the sync media channel for a new timeline of this publication's id and wraps
     * the id it returns.
     */
    override suspend fun createSyncMediaTimeline(): SyncMediaTimeline =
        SyncMediaTimelineImpl(syncMediaChannel.createTimeline(id), this)
}

/**
 * Unlike the PDF class, this one holds encryption methods and may hold a resource provider, which
 * is null unless one is passed.
 */
internal class EpubReaderPublicationImpl(
    loadedPublication: LoadedPublication,
    val readerOptions: EpubReaderPublicationOptions,
    val encryptionMethods: List<EncryptionMethod>,
    val readerStateChannel: ReaderStateChannel,
    engine: ReadingSystemEngineImpl,
    val searchChannel: SearchChannel,
    val readerPublicationChannel: ReaderPublicationChannel,
    syncMediaChannel: SyncMediaChannel,
    val resourceProvider: ResourceProvider? = null,
) : ReaderPublicationImpl(loadedPublication, engine, syncMediaChannel), EpubReaderPublication {
    /**
     * The cast throws ClassCastException when the loaded data is not EPUB data, so only an EPUB
     * load may build this class.
     */
    override val publication: EpubPublicationData = loadedPublication.publication as EpubPublicationData
}

internal class PdfReaderPublicationImpl(
    loadedPublication: LoadedPublication,
    val readerOptions: PdfReaderPublicationOptions,
    val readerStateChannel: ReaderStateChannel,
    val readerPublicationChannel: ReaderPublicationChannel,
    val searchChannel: SearchChannel,
    engine: ReadingSystemEngineImpl,
    syncMediaChannel: SyncMediaChannel,
) : ReaderPublicationImpl(loadedPublication, engine, syncMediaChannel), PdfReaderPublication {
    /**
     * The cast throws ClassCastException when the loaded data is not PDF data, so only a PDF load
     * may build this class.
     */
    override val publication: PdfPublicationData = loadedPublication.publication as PdfPublicationData
}

/**
 * A data class, so two documents are equal when their publication and path are equal;
 * ReaderViewImpl finds a document's position through indexOf, which relies on that equality.
 */
internal data class ReaderDocumentImpl(override val readerPublication: ReaderPublication, override val path: String) : ReaderDocument

internal class SyncMediaTimelineImpl(val id: Int, override val readerPublication: ReaderPublication) : SyncMediaTimeline

/** Ids are taken from one counter, so players of different engines never share one. */
internal class SyncMediaPlayerImpl(
    override val timeline: SyncMediaTimelineImpl,
    val options: SyncMediaPlayerInitOptions,
    val searchChannel: SearchChannel,
) : SyncMediaPlayer {
    /**
     * Each new player takes the next counter value, starting at 1.
     */
    val id: Int = nextPlayerId++
    override var destroyed: Boolean = false

    private companion object {
        var nextPlayerId = 1
    }
}
