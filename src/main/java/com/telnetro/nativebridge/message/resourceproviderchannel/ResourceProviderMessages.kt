/*
 * Carries the resource-provider channel's one exchange: a request to read a data source's zip
 * structure, answered by a response holding the ZipArchiveInformation.
 */
package com.telnetro.nativebridge.message.resourceproviderchannel

import com.fasterxml.jackson.core.JsonGenerator
import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformation
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.NativeBridgeRequest
import jsonsupport.JsonFieldWriter

/**
 * Each request names its response class, so the answer can be matched to it by type.
 */
sealed class ResourceProviderOutgoingRequest(messageType: String, responseType: Class<out NativeBridgeMessage>) :
    NativeBridgeRequest(messageType, responseType) {

    /** Asks the renderer to read the zip structure of the data source [id] of [size] bytes. */
    class FetchZipArchiveInformation(val id: Int, val size: Long, val options: ZipResourceProviderOptions) :
        ResourceProviderOutgoingRequest("FetchZipArchiveInformation", ResourceProviderIncomingResponse.FetchZipArchiveInformation::class.java) {
        /**
         * Sends the data source id and size, then the chunk cache options as a nested object, all
         * after the type field.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("id", id)
            generator.writeNumberField("size", size)
            JsonFieldWriter.writeObject(generator, "options", options::serialize)
        }
    }
}

sealed class ResourceProviderIncomingResponse(messageType: String) : NativeBridgeMessage(messageType) {
    /**
     * Wraps only the archive's layout of entries and chunk ranges; it holds none of the entries'
     * bytes.
     */
    class FetchZipArchiveInformation(val zipArchiveInformation: ZipArchiveInformation) :
        ResourceProviderIncomingResponse("FetchZipArchiveInformationResponse")
}
