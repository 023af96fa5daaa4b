package app.reader

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ContentLocationContentResolver
import nativebridge.channels.ReaderDocumentChannel

/**
 * Implementation of the ContentLocationContentResolver interface that resolves the text content for a locator by
 * forwarding each request to the given channel.
 */
class LocatorContentResolver(private val position: Int, private val locator: SimpleLocatorData, private val channel: ReaderDocumentChannel) : ContentLocationContentResolver {

    /**
     * Every call goes to the channel with this resolver's position and locator; nothing is cached,
     * so repeated calls repeat the request.
     */
    override suspend fun fetchTextContent(): String {
        return channel.fetchTextContent(position, locator)
    }

    /**
     * The offset is passed through unchanged; its range is not checked here.
     */
    override suspend fun fetchTextContentAfter(offset: Int): String =
        channel.fetchTextContentAfter(position, locator, offset)

    override suspend fun fetchTextContentBefore(offset: Int): String =
        channel.fetchTextContentBefore(position, locator, offset)
}
