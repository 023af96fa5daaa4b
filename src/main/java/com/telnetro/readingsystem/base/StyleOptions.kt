/*
 * Publication style and clipboard options that round-trip through Jackson: serialize writes into a
 * JSON object the caller has already opened, and parse reads the matching keys back from an
 * ObjectNode. Each parse falls back to the constructor's default, so a missing key gives the same
 * object as the default constructor.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The option types below write their fields only, and parse gives the constructor's default for a
 * missing key.
 */
enum class PublicationStyleOptionsDefaultFontFamily(val value: String) {
    SERIF("SERIF"),
    SANS_SERIF("SANS_SERIF"),
    MONOSPACE("MONOSPACE");

    /**
     * Writes a bare string value, so the caller must already have written the field name.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Matches the node's text against each value; any other text, including that of a non-text
         * node, fails with an IOException that names the node.
         */
        @Throws(IOException::class)
        fun parse(node: JsonNode): PublicationStyleOptionsDefaultFontFamily = entries.firstOrNull { it.value == node.asText() }
            ?: throw IOException("JsonParser: Unexpected enum value for PublicationStyleOptionsDefaultFontFamily: '$node'")
    }
}

/** Font families tried in order. */
data class PublicationStyleFontSet(val fontFamilies: List<String> = emptyList()) {
    /**
     * Writes the array even when it is empty, so parse finds an empty list rather than a missing
     * key.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeArrayFieldStart("fontFamilies")
        fontFamilies.forEach { generator.writeString(it) }
        generator.writeEndArray()
    }

    companion object {
        fun parse(node: ObjectNode): PublicationStyleFontSet =
            PublicationStyleFontSet(node.get("fontFamilies")?.map { it.asText() } ?: emptyList())
    }
}

/**
 * Colours are kept as plain strings and are not checked here; the defaults are black text on
 * white.
 */
data class PublicationStylePalette(val backgroundColor: String = "#ffffff", val foregroundColor: String = "#000000") {
    fun serialize(generator: JsonGenerator) {
        generator.writeStringField("backgroundColor", backgroundColor)
        generator.writeStringField("foregroundColor", foregroundColor)
    }

    companion object {
        fun parse(node: ObjectNode): PublicationStylePalette = PublicationStylePalette(
            node.get("backgroundColor")?.asText() ?: "#ffffff",
            node.get("foregroundColor")?.asText() ?: "#000000",
        )
    }
}

data class PublicationStyleTextAlignmentOptions(val justify: Boolean = false) {
    fun serialize(generator: JsonGenerator) {
        generator.writeBooleanField("justify", justify)
    }

    companion object {
        fun parse(node: ObjectNode): PublicationStyleTextAlignmentOptions =
            PublicationStyleTextAlignmentOptions(node.get("justify")?.asBoolean() ?: false)
    }
}

/** [maxCopyLength] limits how many characters may be copied at once; null for no limit. */
data class ReaderPublicationClipboardOptions(val allowCopy: Boolean = true, val maxCopyLength: Int? = null) {
    fun serialize(generator: JsonGenerator) {
        generator.writeBooleanField("allowCopy", allowCopy)
        // A null limit is left out entirely, and parse reads the missing key back as null.
        if (maxCopyLength != null) {
            generator.writeNumberField("maxCopyLength", maxCopyLength)
        }
    }

    companion object {
        fun parse(node: ObjectNode): ReaderPublicationClipboardOptions =
            ReaderPublicationClipboardOptions(node.get("allowCopy")?.asBoolean() ?: true, node.get("maxCopyLength")?.asInt())
    }
}
