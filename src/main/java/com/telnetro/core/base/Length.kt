/*
 * Reads and writes CSS-style lengths and four-sided margins as Jackson JSON. RectMargins writes
 * each side as a nested object holding a Length's fields, and its parse reads each side back
 * through Length.parse, so the two formats must stay in step.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/** A CSS length, such as 2.5 "em" or 16 "px". serialize writes the fields only. */
data class Length(val value: Double, val unit: String = "px") {
    fun serialize(generator: JsonGenerator) {
        generator.writeNumberField("value", value)
        generator.writeStringField("unit", unit)
    }

    companion object {
        /** Both keys are required. */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): Length {
            // Only an absent key throws. Jackson's asDouble turns a present non-numeric value into
            // 0.0 instead of failing.
            val value = node.get("value")?.asDouble() ?: throw IOException("JsonParser: Property missing when parsing Length: 'value'")
            val unit = node.get("unit")?.asText() ?: throw IOException("JsonParser: Property missing when parsing Length: 'unit'")
            return Length(value, unit)
        }
    }
}

/** Margins of a rectangle. A missing key gives 0 px; a present one must be a Length object. */
data class RectMargins(
    val top: Length = Length(0.0),
    val right: Length = Length(0.0),
    val bottom: Length = Length(0.0),
    val left: Length = Length(0.0),
) {
    fun serialize(generator: JsonGenerator) {
        // mapOf keeps insertion order, so the sides are always written top, right, bottom, left.
        mapOf("top" to top, "right" to right, "bottom" to bottom, "left" to left).forEach { (name, length) ->
            generator.writeFieldName(name)
            // Length.serialize writes bare fields, so the object braces are opened and closed here
            // around it.
            generator.writeStartObject()
            length.serialize(generator)
            generator.writeEndObject()
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): RectMargins {
            // A JSON null arrives as a NullNode, not Kotlin null, so it takes the else branch and
            // throws. For example, {"top": 5} fails with "Actual: 5".
            fun side(name: String): Length = when (val value: JsonNode? = node.get(name)) {
                null -> Length(0.0)
                is ObjectNode -> Length.parse(value)
                else -> throw IOException("JsonParser: Expected an object when parsing Length. Actual: $value")
            }
            return RectMargins(side("top"), side("right"), side("bottom"), side("left"))
        }
    }
}
