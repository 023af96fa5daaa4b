package com.telnetro.readingsystem.renderer

import com.telnetro.core.base.Length
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options that configure the behavior of a renderer that presents a single continuously scrolling document.
 */
data class SingleDocumentScrollRendererOptions(
    /**
     * Determines the maximum width that the contents should be allowed to have in the rendered output.
     *
     * @default unset
     */
    val maxWidth: Length? = null,
    
    /**
     * Determines an offset from the bottom of the reading area.
     *
     * @default unset
     */
    val readingAreaOffsetBottom: Length? = null,
    
    /**
     * Determines an offset from the top of the reading area.
     *
     * @default unset
     */
    val readingAreaOffsetTop: Length? = null,
    
    /**
     * Value that sets the position of the scroll bar element used when rendering scrolling content.
     *
     * @default DOCUMENT
     */
    val scrollbarPosition: ScrollRendererScrollbarPosition = ScrollRendererScrollbarPosition.DOCUMENT,
    
    /**
     * Value that configures the renderer to ignore the aspect ratio of the rendered pages.
     *
     * @default false
     */
    val ignoreAspectRatio: Boolean = false,
    
    /**
     * Background color of the page-element used to draw each page in the continuous scrolling view.
     * Default is white (#ffffff).
     *
     * @default "#ffffff"
     */
    val pageBackgroundColor: String = "#ffffff"
) {
    /**
     * Writes only field names and values, so the caller must open and close the enclosing JSON
     * object. Null Length fields are omitted, which parse reads back as null.
     */
    fun serialize(generator: JsonGenerator) {
        if (this.maxWidth != null) {
            val value = this.maxWidth
            generator.writeFieldName("maxWidth")
            // Length.serialize writes only the inner fields, so the braces are written here around
            // it.
            generator.writeStartObject()
            value.serialize(generator)
            generator.writeEndObject()
        }
        if (this.readingAreaOffsetBottom != null) {
            val value = this.readingAreaOffsetBottom
            generator.writeFieldName("readingAreaOffsetBottom")
            generator.writeStartObject()
            value.serialize(generator)
            generator.writeEndObject()
        }
        if (this.readingAreaOffsetTop != null) {
            val value = this.readingAreaOffsetTop
            generator.writeFieldName("readingAreaOffsetTop")
            generator.writeStartObject()
            value.serialize(generator)
            generator.writeEndObject()
        }
        // Non-null fields are always written, even when equal to their defaults.
        run {
            val value = this.scrollbarPosition
            generator.writeFieldName("scrollbarPosition")
            value.serialize(generator)
        }
        run {
            val value = this.ignoreAspectRatio
            generator.writeFieldName("ignoreAspectRatio")
            generator.writeBoolean(value)
        }
        run {
            val value = this.pageBackgroundColor
            generator.writeFieldName("pageBackgroundColor")
            generator.writeString(value)
        }

    }

    companion object {
        /**
         * A missing key, or a JSON null for a Length field, gives the same defaults as the
         * constructor. A key present with a non-object value throws IOException.
         */
        fun parse(node: ObjectNode): SingleDocumentScrollRendererOptions {
            val maxWidth = node["maxWidth"]?.let {
                if (it !is ObjectNode)
                    throw IOException("JsonParser: Expected an object when parsing Length. Actual: ${it}")
                Length.parse(it)
            }
            val readingAreaOffsetBottom = node["readingAreaOffsetBottom"]?.let {
                if (it !is ObjectNode)
                    throw IOException("JsonParser: Expected an object when parsing Length. Actual: ${it}")
                Length.parse(it)
            }
            val readingAreaOffsetTop = node["readingAreaOffsetTop"]?.let {
                if (it !is ObjectNode)
                    throw IOException("JsonParser: Expected an object when parsing Length. Actual: ${it}")
                Length.parse(it)
            }
            // A present but unrecognised value throws instead of falling back to DOCUMENT.
            val scrollbarPosition = node["scrollbarPosition"]?.let { ScrollRendererScrollbarPosition.parse(it) } ?: ScrollRendererScrollbarPosition.DOCUMENT
            // asBoolean() does not fail on type mismatch: a non-boolean value such as a string
            // like "yes" becomes false rather than throwing.
            val ignoreAspectRatio = node["ignoreAspectRatio"]?.asBoolean() ?: false
            // Not validated as a color: any text, including an empty string, is accepted, and a
            // number is turned into its text form.
            val pageBackgroundColor = node["pageBackgroundColor"]?.asText() ?: "#ffffff"

            return SingleDocumentScrollRendererOptions(
                maxWidth = maxWidth,
                readingAreaOffsetBottom = readingAreaOffsetBottom,
                readingAreaOffsetTop = readingAreaOffsetTop,
                scrollbarPosition = scrollbarPosition,
                ignoreAspectRatio = ignoreAspectRatio,
                pageBackgroundColor = pageBackgroundColor
            )
        }
    }

}
