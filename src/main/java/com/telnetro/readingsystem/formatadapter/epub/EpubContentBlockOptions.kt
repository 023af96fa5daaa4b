package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class EpubContentBlockOptions(
    /**
     * Allows disabling the default attribute filtering. The default behavior is filtering out custom HTML attributes not starting with ”data-“ from the DOM before creating content blocks and markup.
     */
    val disableDefaultAttributeFiltering: Boolean = false,

    /**
     * Allows created MathML content blocks.
     */
    val includeMathMlContentBlocks: Boolean = false,

    /**
     * Allows creating pre-formatted content blocks.
     */
    val includePreContentBlocks: Boolean = false,
) {
    /**
     * Writes only field names and values. The caller must open and close the enclosing JSON object
     * around this call.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Field names must match the keys read by parse, or a serialize/parse round trip silently
        // resets the flag to false.
        generator.writeFieldName("disableDefaultAttributeFiltering")
        generator.writeBoolean(disableDefaultAttributeFiltering)

        generator.writeFieldName("includeMathMlContentBlocks")
        generator.writeBoolean(includeMathMlContentBlocks)

        generator.writeFieldName("includePreContentBlocks")
        generator.writeBoolean(includePreContentBlocks)
    }

    companion object {
        /**
         * A missing key gives false, matching the constructor defaults. A present non-boolean node
         * is converted by Jackson's asBoolean, so for example the text "true" becomes true.
         */
        fun parse(node: ObjectNode): EpubContentBlockOptions {
            val disableDefaultAttributeFiltering = node["disableDefaultAttributeFiltering"]?.asBoolean() ?: false
            val includeMathMlContentBlocks = node["includeMathMlContentBlocks"]?.asBoolean() ?: false
            val includePreContentBlocks = node["includePreContentBlocks"]?.asBoolean() ?: false

            return EpubContentBlockOptions(
                disableDefaultAttributeFiltering = disableDefaultAttributeFiltering,
                includeMathMlContentBlocks = includeMathMlContentBlocks,
                includePreContentBlocks = includePreContentBlocks,
            )
        }
    }
}
