package com.telnetro.nativebridge.message.readerdocument

import com.fasterxml.jackson.core.JsonGenerator
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.NativeBridgeRequest

sealed class ReaderDocumentOutgoingRequest(messageType: String, responseType: Class<out NativeBridgeMessage>) :
    NativeBridgeRequest(messageType, responseType) {

    /**
     * Text of the document at [position] in the reader view: with [direction] CONTENT the text at
     * the locator, with AFTER or BEFORE [length] characters after or before it.
     */
    class FetchTextContent(val position: Int, val locator: SimpleLocatorData, val direction: String, val length: Int) :
        ReaderDocumentOutgoingRequest("FetchTextContent", ReaderDocumentIncomingResponse.TextContent::class.java) {
        /**
         * The locator goes as its plain string, not as an object. Position and length go as
         * numbers.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("position", position)
            generator.writeStringField("locator", locator.locator)
            generator.writeStringField("direction", direction)
            generator.writeNumberField("length", length)
        }
    }
}

sealed class ReaderDocumentIncomingResponse(messageType: String) : NativeBridgeMessage(messageType) {
    /**
     * The type string differs from the request's name: the reply is tagged
     * "FetchTextContentResponse".
     */
    class TextContent(val text: String) : ReaderDocumentIncomingResponse("FetchTextContentResponse")
}
