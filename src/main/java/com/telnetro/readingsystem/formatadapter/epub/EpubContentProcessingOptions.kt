/*
 * Carries one EPUB content-processing flag and converts it to and from JSON with Jackson.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class EpubContentProcessingOptions(
    /**
     * Adds a heuristic for skipping images not found in XHTML documents in the ToC from CSS.
     */
    val skipUnusedImagesInScriptedPublicationCss: Boolean = false,
) {
    /**
     * Writes only a field name and value, so the caller must already have opened the enclosing
     * JSON object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("skipUnusedImagesInScriptedPublicationCss")
        generator.writeBoolean(skipUnusedImagesInScriptedPublicationCss)
    }

    companion object {
        fun parse(node: ObjectNode): EpubContentProcessingOptions {
            // A missing field yields null and falls back to false, matching the constructor
            // default.
            val skipUnusedImagesInScriptedPublicationCss = node["skipUnusedImagesInScriptedPublicationCss"]?.asBoolean() ?: false

            return EpubContentProcessingOptions(
                skipUnusedImagesInScriptedPublicationCss,
            )
        }
    }
}
