/*
 * Holds what a caller gives to load a publication into the reading system engine. Each config
 * pairs a data source or resource provider with option objects that have defaults, so only the
 * source is required. ReadingSessionOptions is the one class here that serializes itself. The
 * PublicationLoadConfiguration variants also carry a size, which defaults to the data source's.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions

/**
 * A null publicationToken is written as JSON null, so the field is always present.
 */
data class ReadingSessionOptions(val publicationToken: String? = null) {
    fun serialize(generator: JsonGenerator) {
        generator.writeStringField("publicationToken", publicationToken)
    }
}

/**
 * Only publicationDataSource is required. Every option has a default, and encryptionMethods
 * defaults to an empty list.
 */
class EpubRandomAccessDataSourceLoadConfig(
    val publicationDataSource: RandomAccessDataSource,
    val readerPublicationOptions: EpubReaderPublicationOptions = EpubReaderPublicationOptions(),
    val readingSessionOptions: ReadingSessionOptions = ReadingSessionOptions(),
    val zipResourceProviderOptions: ZipResourceProviderOptions = ZipResourceProviderOptions(),
    val encryptionMethods: List<EncryptionMethod> = emptyList(),
)

/** [hashSignature] is the SHA-1 of the zip archive's signature, when the provider has one. */
class EpubResourceProviderLoadConfig(
    val resourceProvider: ResourceProvider,
    val readingSessionOptions: ReadingSessionOptions = ReadingSessionOptions(),
    val readerPublicationOptions: EpubReaderPublicationOptions = EpubReaderPublicationOptions(),
    val hashSignature: String? = null,
    val encryptionMethods: List<EncryptionMethod> = emptyList(),
)

/**
 * This PDF config has no encryption or zip options, which matches what LoadPdf sends.
 */
class PdfRandomAccessDataSourceLoadConfig(
    val publicationDataSource: RandomAccessDataSource,
    val readingSessionOptions: ReadingSessionOptions = ReadingSessionOptions(),
    val publicationOptions: PdfPublicationOptions = PdfPublicationOptions(),
    val readerPublicationOptions: PdfReaderPublicationOptions = PdfReaderPublicationOptions(),
)

/** The former load configurations, which carry the data source's size themselves. */
sealed class PublicationLoadConfiguration {
    /**
     * size defaults to publicationDataSource.size, read once when the config is built. A caller
     * may pass a different value instead.
     */
    class Epub(
        val publicationDataSource: RandomAccessDataSource,
        val size: Long = publicationDataSource.size,
        val encryptionMethods: List<EncryptionMethod> = emptyList(),
        val readerPublicationOptions: EpubReaderPublicationOptions = EpubReaderPublicationOptions(),
        val readingSessionOptions: ReadingSessionOptions = ReadingSessionOptions(),
        val zipResourceProviderOptions: ZipResourceProviderOptions = ZipResourceProviderOptions(),
    ) : PublicationLoadConfiguration()

    /**
     * Has the same size default as Epub, with the PDF options of
     * PdfRandomAccessDataSourceLoadConfig.
     */
    class Pdf(
        val publicationDataSource: RandomAccessDataSource,
        val size: Long = publicationDataSource.size,
        val readingSessionOptions: ReadingSessionOptions = ReadingSessionOptions(),
        val publicationOptions: PdfPublicationOptions = PdfPublicationOptions(),
        val readerPublicationOptions: PdfReaderPublicationOptions = PdfReaderPublicationOptions(),
    ) : PublicationLoadConfiguration()
}
