package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/** Types of the engine events the renderer sends; a type this version does not know is UNKNOWN. */
enum class EngineEventDataType {
    LICENSE_READING_SESSION_PENDING,
    LICENSE_READING_SESSION_BLOCKED,
    LICENSE_READING_SESSION_STARTED,
    LICENSE_READING_SESSION_CONTINUED,
    LICENSE_READING_SESSION_OFFLINE,
    UNKNOWN;

    companion object {
        /**
         * A missing key, a JSON null or an unknown name all give UNKNOWN, so a new event type from
         * the renderer does not fail parsing.
         */
        fun parse(node: JsonNode?): EngineEventDataType = entries.firstOrNull { it.name == node?.asText() } ?: UNKNOWN
    }
}

data class LicenseEngineEventData(val type: EngineEventDataType) {
    companion object {
        /**
         * Only "type" is read. Any other keys of the event are ignored.
         */
        fun parse(node: ObjectNode): LicenseEngineEventData = LicenseEngineEventData(EngineEventDataType.parse(node.get("type")))
    }
}

/** A pointer event at ([clientX], [clientY]) with the mouse [button] (0 the main one). serialize writes the fields only. */
data class MouseEngineEventData(val clientX: Double, val clientY: Double, val button: Int = 0) {
    fun serialize(generator: JsonGenerator) {
        generator.writeNumberField("clientX", clientX)
        generator.writeNumberField("clientY", clientY)
        generator.writeNumberField("button", button)
    }

    companion object {
        /** The coordinates are required, the button defaults to 0. */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): MouseEngineEventData {
            // A value Jackson cannot read as a number gives 0.0. Only a missing coordinate throws.
            val clientX = node.get("clientX")?.asDouble() ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'clientX'")
            val clientY = node.get("clientY")?.asDouble() ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'clientY'")
            // The button falls back to 0, the main button, when absent.
            return MouseEngineEventData(clientX, clientY, node.get("button")?.asInt() ?: 0)
        }
    }
}
