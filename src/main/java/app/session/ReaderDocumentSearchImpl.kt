package app.session

import com.telnetro.readingsystem.search.ReaderDocumentSearch
import nativebridge.channels.SearchEventChannel

/**
 * The engine's document search, registered on the search event channel. The renderer stand-in
 * sends no search events.
 */
internal class ReaderDocumentSearchImpl(private val searchEventChannel: SearchEventChannel) : ReaderDocumentSearch
