/*
 * Describes the reader view's renderers, and the notifications that set its documents and its
 * renderer configuration. RendererConfiguration is a sealed base. Its serialize writes the kind
 * name and id, then has the subclass write its options inside a nested options object. Each of the
 * five subclasses only forwards to its own options' serialize. SetRendererConfiguration nests one
 * configuration the same way, while SetReaderDocuments writes its pairs as an array of objects.
 */
package com.telnetro.nativebridge.message.view

import com.fasterxml.jackson.core.JsonGenerator
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.renderer.FlipBookRendererOptions
import com.telnetro.readingsystem.renderer.SingleDocumentScrollRendererOptions
import com.telnetro.readingsystem.renderer.SinglePageSwipeRendererOptions
import com.telnetro.readingsystem.renderer.SpreadSwipeRendererOptions
import com.telnetro.readingsystem.renderer.StackRendererOptions
import jsonsupport.JsonFieldWriter

/** A renderer's kind, id and current options. serialize writes the fields only. */
sealed class RendererConfiguration(private val rendererType: String) {
    /**
     * Each subclass supplies the id through its data class constructor.
     */
    abstract val id: Int

    /**
     * Only subclasses choose the option type, while serialize fixes the field order around it.
     */
    protected abstract fun serializeOptions(generator: JsonGenerator)

    fun serialize(generator: JsonGenerator) {
        generator.writeStringField("rendererType", rendererType)
        generator.writeNumberField("id", id)
        // ::serializeOptions is a bound reference, so the subclass override runs when the nested
        // object is written.
        JsonFieldWriter.writeObject(generator, "options", ::serializeOptions)
    }

    data class Stack(override val id: Int, val options: StackRendererOptions) : RendererConfiguration("STACK") {
        override fun serializeOptions(generator: JsonGenerator) = options.serialize(generator)
    }

    /**
     * Kind strings such as FLIP_BOOK go to the base constructor and are written first, as
     * rendererType.
     */
    data class FlipBook(override val id: Int, val options: FlipBookRendererOptions) : RendererConfiguration("FLIP_BOOK") {
        override fun serializeOptions(generator: JsonGenerator) = options.serialize(generator)
    }

    data class SinglePageSwipe(override val id: Int, val options: SinglePageSwipeRendererOptions) : RendererConfiguration("SINGLE_PAGE_SWIPE") {
        override fun serializeOptions(generator: JsonGenerator) = options.serialize(generator)
    }

    data class SpreadSwipe(override val id: Int, val options: SpreadSwipeRendererOptions) : RendererConfiguration("SPREAD_SWIPE") {
        override fun serializeOptions(generator: JsonGenerator) = options.serialize(generator)
    }

    data class SingleDocumentScroll(override val id: Int, val options: SingleDocumentScrollRendererOptions) :
        RendererConfiguration("SINGLE_DOCUMENT_SCROLL") {
        override fun serializeOptions(generator: JsonGenerator) = options.serialize(generator)
    }
}

sealed class ReaderViewOutgoingNotification(messageType: String) : NativeBridgeMessage(messageType) {
    /** The documents shown, as (publication id, document path), in view order. */
    class SetReaderDocuments(val documents: List<Pair<Int, String>>) : ReaderViewOutgoingNotification("SetReaderDocuments") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeArrayFieldStart("documents")
            // Each pair is split into publicationId and path. An empty list writes an empty
            // documents array.
            documents.forEach { (publicationId, path) ->
                generator.writeStartObject()
                generator.writeNumberField("publicationId", publicationId)
                generator.writeStringField("path", path)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }
    }

    /**
     * The configuration's own fields go inside a nested configuration object, after the type
     * field.
     */
    class SetRendererConfiguration(val configuration: RendererConfiguration) : ReaderViewOutgoingNotification("SetRendererConfiguration") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            JsonFieldWriter.writeObject(generator, "configuration", configuration::serialize)
        }
    }
}
