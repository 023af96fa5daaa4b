/*
 * Gathers what a load returned in one shape, so reader publications are built the same way for
 * EPUB and PDF.
 */
package app.reader

import com.telnetro.core.publication.PublicationData
import com.telnetro.core.publication.ReaderPublicationData
import com.telnetro.core.publication.epub.XmlEncryptionEntry
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingResponse

/** What the renderer answered for a load, with the id the publication's data is known under. */
class LoadedPublication(
    val publicationId: Int,
    val dataId: DataId,
    val readerPublication: ReaderPublicationData,
    val publication: PublicationData,
    val xmlEncryptionEntries: List<XmlEncryptionEntry>,
) {
    /**
     * The data id is the data source the EPUB was read from, and the encryption entries come from
     * the response.
     */
    constructor(dataSourceId: DataId.DataSourceId, response: ReadingSystemEngineIncomingResponse.LoadEpub) :
        this(response.publicationId, dataSourceId, response.readerPublication, response.publication, response.xmlEncryptionEntries)

    /**
     * A PDF response carries no encryption entries, so the list is empty.
     */
    constructor(dataSourceId: DataId.DataSourceId, response: ReadingSystemEngineIncomingResponse.LoadPdf) :
        this(response.publicationId, dataSourceId, response.readerPublication, response.publication, emptyList())
}
