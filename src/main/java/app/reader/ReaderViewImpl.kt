/*
 * Keeps the view's document list and forwards every change of documents or renderer options to the
 * renderer through the reader view channel. Content resolvers locate a document by its position in
 * that list.
 */
package app.reader

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.view.ReaderViewOutgoingNotification
import com.telnetro.readingsystem.base.ContentLocationContentResolver
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReaderView
import com.telnetro.readingsystem.base.Renderer
import nativebridge.channels.ReaderDocumentChannel
import nativebridge.channels.ReaderViewChannel

/**
 * The engine's reader view: the renderer is told which documents it shows and each renderer's
 * configuration, again whenever a renderer's options are set.
 */
internal class ReaderViewImpl(
    private val readerViewChannel: ReaderViewChannel,
    private val readerDocumentChannel: ReaderDocumentChannel,
    private val engine: ReadingSystemEngineImpl,
) : ReaderView {
    override var readerDocuments: List<ReaderDocument> = emptyList()
        private set

    override fun setReaderDocuments(readerDocuments: List<ReaderDocument>) {
        val publications = readerDocuments.map { it.readerPublication }
        // Each publication must be the very instance this engine holds under its id. Documents of
        // another engine or of a replaced publication fail with IllegalArgumentException before
        // anything changes.
        require(publications.all { it is ReaderPublicationImpl && engine.getPublication(it.id) === it }) {
            "Reader documents must belong to publications loaded in this engine"
        }
        // A copy is stored, so later changes to the caller's list do not alter what the view
        // holds.
        this.readerDocuments = readerDocuments.toList()
        // The renderer receives pairs of publication id and document path, in the list's order.
        readerViewChannel.sendNotification(
            ReaderViewOutgoingNotification.SetReaderDocuments(readerDocuments.map { (it.readerPublication as ReaderPublicationImpl).id to it.path })
        )
    }

    override fun addRenderer(renderer: Renderer) {
        // The callback is installed before the first configuration is sent, so every later options
        // change is forwarded; the renderer itself is not stored.
        renderer.onOptionsSet = { readerViewChannel.sendNotification(ReaderViewOutgoingNotification.SetRendererConfiguration(it)) }
        readerViewChannel.sendNotification(ReaderViewOutgoingNotification.SetRendererConfiguration(renderer.configuration))
    }

    override fun createContentResolver(readerDocument: ReaderDocument, locator: SimpleLocatorData): ContentLocationContentResolver {
        // indexOf compares by equality, so any equal document finds the same position; only the
        // position goes to the resolver.
        val position = readerDocuments.indexOf(readerDocument)
        require(position >= 0) { "The reader document is not shown in this reader view" }
        return LocatorContentResolver(position, locator, readerDocumentChannel)
    }
}
