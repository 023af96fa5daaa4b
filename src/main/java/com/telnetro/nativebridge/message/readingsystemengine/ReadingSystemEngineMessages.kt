/*
 * Defines the messages exchanged with the renderer on the reading-system engine channel, and the
 * option objects they carry. Notifications expect no answer. Each request names the incoming
 * response class it expects, and the responses carry the ids and publication data the renderer
 * returns. Every serialize override writes the base type field first, then its own fields, and
 * nests option objects by handing their serialize to JsonFieldWriter.writeObject with a field
 * name. Option classes write bare fields and leave the enclosing object to the caller.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.fasterxml.jackson.core.JsonGenerator
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.core.publication.ReaderPublicationData
import com.telnetro.core.publication.epub.EpubPublicationData
import com.telnetro.core.publication.epub.XmlEncryptionEntry
import com.telnetro.core.publication.pdf.PdfPublicationData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.NativeBridgeRequest
import com.telnetro.readingsystem.base.ReadingSessionOptions
import com.telnetro.readingsystem.base.SyncMediaPlayerInitOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import jsonsupport.JsonFieldWriter

/** The licence the vendor's renderer checks; the caller supplies its key. */
data class ReadingSystemEngineLicenseOptions(val licenseApiKey: String) {
    /**
     * The key is written as a plain string field.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeStringField("licenseApiKey", licenseApiKey)
    }
}

/**
 * Tells the renderer which capabilities this client has. Both flags are always written, false ones
 * included.
 */
data class WebClientOptions(val supportsResourceProviders: Boolean, val supportsMediaSession: Boolean) {
    fun serialize(generator: JsonGenerator) {
        generator.writeBooleanField("supportsResourceProviders", supportsResourceProviders)
        generator.writeBooleanField("supportsMediaSession", supportsMediaSession)
    }
}

/** A resource provider as the renderer reads it: by [id], with the paths of its [manifest]. */
data class NativeResourceProviderOptions(
    val id: Int,
    val manifest: List<ResourceMetadata>,
    val supportsRangeRequests: Boolean,
    val supportsStreaming: Boolean,
) {
    /**
     * Each manifest entry becomes an object of path, size and isUncompressed. An empty manifest
     * still writes the field, as [].
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeNumberField("id", id)
        generator.writeArrayFieldStart("manifest")
        manifest.forEach {
            generator.writeStartObject()
            generator.writeStringField("path", it.path)
            generator.writeNumberField("size", it.size)
            generator.writeBooleanField("isUncompressed", it.isUncompressed)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        // These flags come after the manifest array is closed, so they sit on the provider object
        // and not inside an entry.
        generator.writeBooleanField("supportsRangeRequests", supportsRangeRequests)
        generator.writeBooleanField("supportsStreaming", supportsStreaming)
    }
}

sealed class ReadingSystemEngineOutgoingNotification(messageType: String) : NativeBridgeMessage(messageType) {
    /**
     * Sends the licence key, the diagnostics flag and the client capabilities in one notification.
     */
    class Configuration(
        val licenseOptions: ReadingSystemEngineLicenseOptions,
        val enableDiagnostics: Boolean,
        val webClientOptions: WebClientOptions,
    ) : ReadingSystemEngineOutgoingNotification("Configuration") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // licenseOptions and webClientOptions go as nested objects, with enableDiagnostics
            // between them as a bare boolean.
            JsonFieldWriter.writeObject(generator, "licenseOptions", licenseOptions::serialize)
            generator.writeBooleanField("enableDiagnostics", enableDiagnostics)
            JsonFieldWriter.writeObject(generator, "webClientOptions", webClientOptions::serialize)
        }
    }

    /**
     * publicationId is the id the renderer returned in one of the Load responses.
     */
    class UnloadPublication(val publicationId: Int) : ReadingSystemEngineOutgoingNotification("UnloadPublication") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("publicationId", publicationId)
        }
    }

    /**
     * DestroySyncMediaPlayer later addresses the player by this same playerId. timelineId names
     * the timeline the player plays.
     */
    class CreateSyncMediaPlayer(val options: SyncMediaPlayerInitOptions, val playerId: Int, val timelineId: Int) :
        ReadingSystemEngineOutgoingNotification("CreateSyncMediaPlayer") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            JsonFieldWriter.writeObject(generator, "options", options::serialize)
            generator.writeNumberField("playerId", playerId)
            generator.writeNumberField("timelineId", timelineId)
        }
    }

    /**
     * Only the playerId is sent, after the type field.
     */
    class DestroySyncMediaPlayer(val playerId: Int) : ReadingSystemEngineOutgoingNotification("DestroySyncMediaPlayer") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("playerId", playerId)
        }
    }
}

/**
 * Each request passes the class of its matching incoming response, so an answer can be paired with
 * its request by type.
 */
sealed class ReadingSystemEngineOutgoingRequest(messageType: String, responseType: Class<out NativeBridgeMessage>) :
    NativeBridgeRequest(messageType, responseType) {

    /**
     * Carries a data source id and a total size, not the publication's bytes. encryptionMethods is
     * written as a string array, which is empty when there are none.
     */
    class LoadEpub(
        val dataSourceId: Int,
        val size: Long,
        val encryptionMethods: List<String>,
        val readerPublicationOptions: EpubReaderPublicationOptions,
        val readingSessionOptions: ReadingSessionOptions,
        val zipResourceProviderOptions: ZipResourceProviderOptions,
    ) : ReadingSystemEngineOutgoingRequest("LoadEpub", ReadingSystemEngineIncomingResponse.LoadEpub::class.java) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("dataSourceId", dataSourceId)
            generator.writeNumberField("size", size)
            generator.writeArrayFieldStart("encryptionMethods")
            encryptionMethods.forEach { generator.writeString(it) }
            // The array must be closed before the nested option objects are written, or they would
            // land inside it.
            generator.writeEndArray()
            JsonFieldWriter.writeObject(generator, "readerPublicationOptions", readerPublicationOptions::serialize)
            JsonFieldWriter.writeObject(generator, "readingSessionOptions", readingSessionOptions::serialize)
            JsonFieldWriter.writeObject(generator, "zipResourceProviderOptions", zipResourceProviderOptions::serialize)
        }
    }

    /**
     * Unlike LoadEpub, this request names a resource provider by its id and manifest instead of a
     * data source, and it adds the hash signature fields.
     */
    class LoadEpubWithResourceProvider(
        val readerPublicationOptions: EpubReaderPublicationOptions,
        val readingSessionOptions: ReadingSessionOptions,
        val resourceProviderOptions: NativeResourceProviderOptions,
        val hashSignature: String?,
        val verifyHashSignature: Boolean,
    ) : ReadingSystemEngineOutgoingRequest("LoadEpubWithResourceProvider", ReadingSystemEngineIncomingResponse.LoadEpubWithResourceProvider::class.java) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            JsonFieldWriter.writeObject(generator, "readerPublicationOptions", readerPublicationOptions::serialize)
            JsonFieldWriter.writeObject(generator, "readingSessionOptions", readingSessionOptions::serialize)
            JsonFieldWriter.writeObject(generator, "resourceProviderOptions", resourceProviderOptions::serialize)
            // Jackson writes a null hashSignature as JSON null, so the key is present either way.
            generator.writeStringField("hashSignature", hashSignature)
            generator.writeBooleanField("verifyHashSignature", verifyHashSignature)
        }
    }

    /**
     * Follows LoadEpub's shape, with a data source id and size, but takes PDF options and has no
     * encryption or zip settings.
     */
    class LoadPdf(
        val dataSourceId: Int,
        val size: Long,
        val readingSessionOptions: ReadingSessionOptions,
        val publicationOptions: PdfPublicationOptions,
        val readerPublicationOptions: PdfReaderPublicationOptions,
    ) : ReadingSystemEngineOutgoingRequest("LoadPdf", ReadingSystemEngineIncomingResponse.LoadPdf::class.java) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("dataSourceId", dataSourceId)
            generator.writeNumberField("size", size)
            JsonFieldWriter.writeObject(generator, "readingSessionOptions", readingSessionOptions::serialize)
            JsonFieldWriter.writeObject(generator, "publicationOptions", publicationOptions::serialize)
            JsonFieldWriter.writeObject(generator, "readerPublicationOptions", readerPublicationOptions::serialize)
        }
    }
}

/** The renderer's answers to the loads, read from its JSON. */
sealed class ReadingSystemEngineIncomingResponse(messageType: String) : NativeBridgeMessage(messageType) {
    /**
     * All three responses share publicationId and the reader publication. Only the EPUB responses
     * carry encryption entries, which default to empty.
     */
    class LoadEpub(
        val publicationId: Int,
        val readerPublication: ReaderPublicationData,
        val publication: EpubPublicationData,
        val xmlEncryptionEntries: List<XmlEncryptionEntry> = emptyList(),
    ) : ReadingSystemEngineIncomingResponse("LoadEpubResponse")

    /**
     * Has the same fields as the LoadEpub response under its own type name, so each load request
     * maps to its own response class.
     */
    class LoadEpubWithResourceProvider(
        val publicationId: Int,
        val readerPublication: ReaderPublicationData,
        val publication: EpubPublicationData,
        val xmlEncryptionEntries: List<XmlEncryptionEntry> = emptyList(),
    ) : ReadingSystemEngineIncomingResponse("LoadEpubWithResourceProviderResponse")

    /**
     * Here publication is a PdfPublicationData, which holds only the size.
     */
    class LoadPdf(
        val publicationId: Int,
        val readerPublication: ReaderPublicationData,
        val publication: PdfPublicationData,
    ) : ReadingSystemEngineIncomingResponse("LoadPdfResponse")
}
