/*
 * Connects native code to the JavaScript renderer. Outgoing notifications and requests are
 * serialized to JSON strings and sent on a named channel. The renderer calls back to read byte
 * ranges of data sources, to read resources and to post its own notifications. Publication data is
 * looked up in PublicationStorage by id, and posted notifications run on the main thread through a
 * per-channel handler map. Channel objects reach the bridge through EngineNotificationSender,
 * whose bridge field must be set before they send.
 */
package nativebridge.channels

import android.os.Handler
import android.os.Looper
import app.reader.DataId
import app.reader.PublicationStorage
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.NativeBridgeRequest
import com.telnetro.readingsystem.exception.TelnetroException
import java.io.StringWriter
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import rendererstandin.JsSide
import rendererstandin.NativeSide
import resourceio.ResourceProviderErrors

/**
 * The native end of the bridge to the JavaScript renderer. Messages cross it as JSON objects; the
 * renderer reads publication data back by data source and resource provider id, and its
 * notifications are handed to the channel's handler on the main thread.
 */
class NativeBridge internal constructor(
    private val storage: PublicationStorage,
    renderer: (NativeSide) -> JsSide,
) : NativeSide {
    /**
     * The renderer factory receives this bridge as its NativeSide, so the JavaScript side can call
     * back into it.
     */
    private val js: JsSide = renderer(this)
    /**
     * Holds one handler per channel id; registering again for a channel replaces the earlier
     * handler.
     */
    private val handlers = mutableMapOf<NativeBridgeChannelId, (ObjectNode) -> Unit>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun sendNotification(notification: NativeBridgeMessage, channelId: NativeBridgeChannelId) {
        js.notify(channelId.name, write(notification))
    }

    /** An answer of type "error" fails the request with a [TelnetroException]. */
    fun sendRequest(request: NativeBridgeRequest, channelId: NativeBridgeChannelId): Deferred<NativeBridgeMessage> {
        // js.request returns its answer directly, so the deferred is already complete when it is
        // returned. A failure in the call, the parse or the response mapping completes it
        // exceptionally instead of throwing.
        val response = CompletableDeferred<NativeBridgeMessage>()
        try {
            val node = mapper.readTree(js.request(channelId.name, write(request)))
            if (node.path("type").asText() == "error") {
                // A missing errorType becomes undefined.
                response.completeExceptionally(TelnetroException(node.path("message").asText(), node.path("errorType").asText("undefined")))
            } else {
                // treeToValue maps the answer onto the request's response type; unknown properties
                // are ignored because of the mapper setting.
                response.complete(mapper.treeToValue(node, request.responseType))
            }
        } catch (e: Exception) {
            response.completeExceptionally(e)
        }
        return response
    }

    internal fun onNotification(channelId: NativeBridgeChannelId, handler: (ObjectNode) -> Unit) {
        handlers[channelId] = handler
    }

    /**
     * An unknown data source id throws NotFoundException back to the renderer rather than
     * returning empty bytes.
     */
    override fun readDataSource(dataSourceId: Int, start: Long, end: Long): ByteArray =
        storage.dataSources[DataId.DataSourceId(dataSourceId)]?.fetchChunk(start, end)
            ?: throw ResourceProviderErrors.NotFoundException("No data source $dataSourceId")

    override fun readResource(resourceProviderId: Int, path: String): ByteArray =
        (storage.resourceProviders[DataId.ResourceProviderId(resourceProviderId)]
            ?: throw ResourceProviderErrors.NotFoundException("No resource provider $resourceProviderId")).fetch(path).readBytes()

    override fun post(channel: String, message: String) {
        // The lookup and the parse both happen in the posted block on the main looper; a channel
        // without a handler drops the message without parsing it.
        mainHandler.post { handlers[NativeBridgeChannelId.valueOf(channel)]?.invoke(mapper.readTree(message) as ObjectNode) }
    }

    private fun write(message: NativeBridgeMessage): String {
        val out = StringWriter()
        // use closes the generator, which flushes its output into the writer before toString reads
        // it.
        mapper.factory.createGenerator(out).use { generator ->
            generator.writeStartObject()
            // Messages write their fields only, so the braces around them come from here.
            message.serialize(generator)
            generator.writeEndObject()
        }
        return out.toString()
    }

    private companion object {
        /**
         * One mapper is shared by every bridge.
         */
        val mapper = jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    }
}

/** A channel of the native bridge: what it sends goes to the renderer under its channel id. */
abstract class EngineNotificationSender {
    internal var bridge: NativeBridge? = null

    abstract fun getChannelId(): NativeBridgeChannelId

    fun nativeBridge(): NativeBridge = bridge ?: throw IllegalStateException("The channel is not on a native bridge")

    fun sendNotification(notification: NativeBridgeMessage) {
        nativeBridge().sendNotification(notification, getChannelId())
    }
}

/** A channel that keeps the engine-side object registered to answer it. */
open class NativeBridgeChannel(private val channelId: NativeBridgeChannelId) : EngineNotificationSender() {
    var listener: Any? = null
        private set

    override fun getChannelId(): NativeBridgeChannelId = channelId

    fun register(listener: Any) {
        this.listener = listener
    }
}

class LicenseChannel : NativeBridgeChannel(NativeBridgeChannelId.LICENSE)
class ReaderStateChannel : NativeBridgeChannel(NativeBridgeChannelId.READER_STATE)
class SearchChannel : NativeBridgeChannel(NativeBridgeChannelId.SEARCH)
class SearchEventChannel : NativeBridgeChannel(NativeBridgeChannelId.SEARCH_EVENT)
class ReaderViewChannel : NativeBridgeChannel(NativeBridgeChannelId.READER_VIEW)
class ReaderPublicationChannel : NativeBridgeChannel(NativeBridgeChannelId.READER_PUBLICATION)
