/*
 * Nested EPUB reader options that each write their own fields into a JSON object the caller has
 * opened, and read them back from an ObjectNode. Nullable strings are written even when null, and
 * their parse turns a JSON null back into null. The page-count algorithms also write a type field,
 * so the two variants can be told apart.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * The nested options of EpubReaderPublicationOptions. Each serialize writes its fields only, and
 * each parse gives the constructor's default for a missing key.
 */
data class EpubReaderPublicationCustomCssOptions(val css: String? = null) {
    fun serialize(generator: JsonGenerator) {
        generator.writeStringField("css", css)
    }

    companion object {
        /**
         * takeUnless drops an explicit JSON null node, since asText on it would give a string
         * rather than null.
         */
        fun parse(node: ObjectNode): EpubReaderPublicationCustomCssOptions =
            EpubReaderPublicationCustomCssOptions(node.get("css")?.takeUnless { it.isNull }?.asText())
    }
}

/** Elements, besides the default ones, that content documents may use. */
data class EpubElementWhitelistOptions(val elements: List<String> = emptyList()) {
    /**
     * The list is written as an array even when it is empty, so the key is always present.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeArrayFieldStart("elements")
        elements.forEach { generator.writeString(it) }
        generator.writeEndArray()
    }

    companion object {
        fun parse(node: ObjectNode): EpubElementWhitelistOptions =
            EpubElementWhitelistOptions(node.get("elements")?.map { it.asText() } ?: emptyList())
    }
}

data class EpubFixedLayoutStyleOptions(val backgroundColor: String? = null) {
    fun serialize(generator: JsonGenerator) {
        generator.writeStringField("backgroundColor", backgroundColor)
    }

    companion object {
        /**
         * As with css, an explicit JSON null parses to a null colour.
         */
        fun parse(node: ObjectNode): EpubFixedLayoutStyleOptions =
            EpubFixedLayoutStyleOptions(node.get("backgroundColor")?.takeUnless { it.isNull }?.asText())
    }
}

/** [activeClassName] is set on the element being read aloud. */
data class EpubMediaOverlayOptions(val activeClassName: String = "-epub-media-overlay-active") {
    fun serialize(generator: JsonGenerator) {
        generator.writeStringField("activeClassName", activeClassName)
    }

    companion object {
        fun parse(node: ObjectNode): EpubMediaOverlayOptions =
            EpubMediaOverlayOptions(node.get("activeClassName")?.asText() ?: "-epub-media-overlay-active")
    }
}

data class EpubReflowOptions(val disableColumns: Boolean = false) {
    fun serialize(generator: JsonGenerator) {
        generator.writeBooleanField("disableColumns", disableColumns)
    }

    companion object {
        fun parse(node: ObjectNode): EpubReflowOptions = EpubReflowOptions(node.get("disableColumns")?.asBoolean() ?: false)
    }
}

data class EpubRemoteResourceOptions(val allowRemoteResources: Boolean = false) {
    fun serialize(generator: JsonGenerator) {
        generator.writeBooleanField("allowRemoteResources", allowRemoteResources)
    }

    companion object {
        fun parse(node: ObjectNode): EpubRemoteResourceOptions =
            EpubRemoteResourceOptions(node.get("allowRemoteResources")?.asBoolean() ?: false)
    }
}

/** Text nodes longer than [maxTextNodeLength] characters are split; 0 splits none. */
data class EpubTextNodeSplitOptions(val maxTextNodeLength: Int = 0) {
    /**
     * Always written, so the default 0 appears explicitly in the output.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeNumberField("maxTextNodeLength", maxTextNodeLength)
    }

    companion object {
        fun parse(node: ObjectNode): EpubTextNodeSplitOptions = EpubTextNodeSplitOptions(node.get("maxTextNodeLength")?.asInt() ?: 0)
    }
}

/** How pages are counted before documents are laid out; serialize writes "type" first. */
sealed class EpubPageCountEstimationAlgorithm {
    /**
     * Each subtype writes its type value first and then its own count. Its parse reads only the
     * count, so choosing the subtype from the type is left to the caller.
     */
    abstract fun serialize(generator: JsonGenerator)

    /**
     * The FILE_SIZE variant; a missing bytesPerPage parses to the same 2048 as the constructor
     * default.
     */
    data class FileSize(val bytesPerPage: Int = 2048) : EpubPageCountEstimationAlgorithm() {
        override fun serialize(generator: JsonGenerator) {
            generator.writeStringField("type", "FILE_SIZE")
            generator.writeNumberField("bytesPerPage", bytesPerPage)
        }

        companion object {
            fun parse(node: ObjectNode): FileSize = FileSize(node.get("bytesPerPage")?.asInt() ?: 2048)
        }
    }

    /**
     * Serialized with the type CHARACTERS, though the class is named Character; a missing
     * charactersPerPage parses to 1024.
     */
    data class Character(val charactersPerPage: Int = 1024) : EpubPageCountEstimationAlgorithm() {
        override fun serialize(generator: JsonGenerator) {
            generator.writeStringField("type", "CHARACTERS")
            generator.writeNumberField("charactersPerPage", charactersPerPage)
        }

        companion object {
            fun parse(node: ObjectNode): Character = Character(node.get("charactersPerPage")?.asInt() ?: 1024)
        }
    }
}
