/*
 * Converts the scrollbar position to and from JSON text: serialize writes the value string, and
 * parse looks up a node's text in a map built lazily, on first use, from every constant.
 */
package com.telnetro.readingsystem.renderer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ScrollRendererScrollbarPosition(val value: String) {
    DOCUMENT("DOCUMENT"),
    READER_VIEW("READER_VIEW");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        // Reverse-mapping value mapper for parsing.
        private val valueMapper: HashMap<String, ScrollRendererScrollbarPosition> by lazy {
            valueMapper()
        }
        fun parse(node: JsonNode): ScrollRendererScrollbarPosition {
            // Text matching no value throws IOException; callers fall back to DOCUMENT only when
            // the field is absent.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ScrollRendererScrollbarPosition: '${node}'")
        }
        private fun valueMapper() : HashMap<String, ScrollRendererScrollbarPosition> {
            val map = HashMap<String, ScrollRendererScrollbarPosition>()
            for (item in ScrollRendererScrollbarPosition.values()) {
                // Keys are the value strings, which here equal the constant names.
                map[item.value] = item
            }
            return map
        }
    }
}
