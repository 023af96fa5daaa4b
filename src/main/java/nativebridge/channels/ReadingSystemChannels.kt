/*
 * Groups the channels of one reading-system engine and ties them all to a single NativeBridge.
 * ReadingSystemChannelsImpl creates each channel, hands it the bridge and forwards licence events
 * posted on the engine channel to that channel's interactor. ReaderDocumentChannel and
 * SyncMediaChannel turn calls into bridge requests and unpack the typed response they await.
 */
package nativebridge.channels

import app.reader.ReaderPublicationImpl
import app.reader.SyncMediaPlayerImpl
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.readerdocument.ReaderDocumentIncomingResponse
import com.telnetro.nativebridge.message.readerdocument.ReaderDocumentOutgoingRequest
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingResponse
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingRequest
import com.telnetro.readingsystem.base.LicenseEngineEventData
import kotlinx.coroutines.CoroutineScope

/** Receives the engine events the renderer sends, licence events among them. */
interface LicenseEventSource {
    /**
     * Called with each parsed engine event from the renderer; events are not filtered by type
     * before this call.
     */
    fun dispatchLicenseEvent(licenseEngineEventData: LicenseEngineEventData)
}

internal interface ReadingSystemEngineCoroutineSupport : CoroutineScope

internal interface ReadingSystemPublicationSupport {
    fun getPublication(readerPublicationId: Int): ReaderPublicationImpl?

    fun getSyncMediaPlayer(syncMediaPlayerId: Int): SyncMediaPlayerImpl?
}

internal interface ReadingSystemEngineDelegate {
    fun getDataSource(dataSourceId: Int): RandomAccessDataSource?
}

interface ReadingSystemChannels {
    fun searchChannel(): SearchChannel

    fun readerPublicationChannel(): ReaderPublicationChannel

    fun syncMediaChannel(): SyncMediaChannel

    fun resourceProviderChannel(): ResourceProviderChannel
}

/**
 * Every channel of one engine, on one bridge. Engine events from the renderer go to the engine
 * channel's interactor.
 */
class ReadingSystemChannelsImpl(bridge: NativeBridge) : ReadingSystemChannels {
    /**
     * Ten channels, all bound to the same bridge in init.
     */
    private val license = LicenseChannel()
    private val engine = ReadingSystemEngineChannel()
    private val readerState = ReaderStateChannel()
    private val search = SearchChannel()
    private val searchEvent = SearchEventChannel()
    private val readerView = ReaderViewChannel()
    private val readerDocument = ReaderDocumentChannel()
    private val readerPublication = ReaderPublicationChannel()
    private val syncMedia = SyncMediaChannel()
    private val resourceProvider = ResourceProviderChannel()

    init {
        // Every channel must get the bridge here, since sending through a channel without one
        // throws IllegalStateException.
        listOf(license, engine, readerState, search, searchEvent, readerView, readerDocument, readerPublication, syncMedia, resourceProvider)
            .forEach { it.bridge = bridge }
        // Only the engine channel gets a handler in this init. Each event is parsed with
        // LicenseEngineEventData.parse and dropped when no interactor is set.
        bridge.onNotification(NativeBridgeChannelId.READING_SYSTEM_ENGINE) { node ->
            engine.interactor?.dispatchLicenseEvent(LicenseEngineEventData.parse(node))
        }
    }

    /**
     * The four channels from ReadingSystemChannels are overrides; the others are exposed only on
     * this class.
     */
    fun licenseChannel(): LicenseChannel = license
    fun readingSystemEngineChannel(): ReadingSystemEngineChannel = engine
    fun readerStateChannel(): ReaderStateChannel = readerState
    fun readerViewChannel(): ReaderViewChannel = readerView
    fun readerDocumentChannel(): ReaderDocumentChannel = readerDocument
    fun searchEventChannel(): SearchEventChannel = searchEvent
    override fun searchChannel(): SearchChannel = search
    override fun readerPublicationChannel(): ReaderPublicationChannel = readerPublication
    override fun syncMediaChannel(): SyncMediaChannel = syncMedia
    override fun resourceProviderChannel(): ResourceProviderChannel = resourceProvider
}

/** Text of the documents the reader view shows, asked of the renderer by their position in the view. */
class ReaderDocumentChannel : EngineNotificationSender() {
    override fun getChannelId(): NativeBridgeChannelId = NativeBridgeChannelId.READER_DOCUMENT

    /**
     * Asks for the text at the locator; the CONTENT mode always goes with offset 0.
     */
    suspend fun fetchTextContent(position: Int, locator: SimpleLocatorData): String =
        fetch(ReaderDocumentOutgoingRequest.FetchTextContent(position, locator, "CONTENT", 0))

    /**
     * AFTER and BEFORE differ from CONTENT only in the mode string and the caller's offset.
     */
    suspend fun fetchTextContentAfter(position: Int, locator: SimpleLocatorData, offset: Int): String =
        fetch(ReaderDocumentOutgoingRequest.FetchTextContent(position, locator, "AFTER", offset))

    suspend fun fetchTextContentBefore(position: Int, locator: SimpleLocatorData, offset: Int): String =
        fetch(ReaderDocumentOutgoingRequest.FetchTextContent(position, locator, "BEFORE", offset))

    /**
     * Suspends until the bridge's deferred completes. An error answer rethrows its
     * TelnetroException here, and a response of another type fails the cast with
     * ClassCastException.
     */
    private suspend fun fetch(request: ReaderDocumentOutgoingRequest.FetchTextContent): String =
        (nativeBridge().sendRequest(request, getChannelId()).await() as ReaderDocumentIncomingResponse.TextContent).text
}

/**
 * Requests go out on SYNC_MEDIA; the answer must be a CreateSyncMediaTimeline response, or the
 * cast fails.
 */
class SyncMediaChannel : EngineNotificationSender() {
    override fun getChannelId(): NativeBridgeChannelId = NativeBridgeChannelId.SYNC_MEDIA

    /** Returns the id of the timeline the renderer made for the publication. */
    suspend fun createTimeline(publicationId: Int): Int =
        (nativeBridge().sendRequest(SyncMediaOutgoingRequest.CreateSyncMediaTimeline(publicationId), getChannelId())
            .await() as SyncMediaIncomingResponse.CreateSyncMediaTimeline).timelineId
}
