package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import java.io.IOException

enum class NativeBridgeChannelId {
    READING_SYSTEM_ENGINE,
    RESOURCE_PROVIDER,
    LICENSE,
    READER_STATE,
    SEARCH,
    SEARCH_EVENT,
    READER_VIEW,
    READER_DOCUMENT,
    READER_PUBLICATION,
    SYNC_MEDIA,
}

/**
 * A message across the native bridge. serialize writes the fields only, "type" first; the caller
 * opens and closes the object.
 */
open class NativeBridgeMessage(val messageType: String) {
    @Throws(IOException::class)
    open fun serialize(generator: JsonGenerator) {
        generator.writeStringField("type", messageType)
    }
}

/** A request, answered by a message of [responseType]. */
abstract class NativeBridgeRequest(messageType: String, val responseType: Class<out NativeBridgeMessage>) :
    NativeBridgeMessage(messageType)
