/*
 * Models the notifications an annotation layer sends across the native bridge about a view
 * annotation: a click, a context-menu request, or a change in whether it is in view. Each subclass
 * names its message type and writes it to JSON through a Jackson JsonGenerator after the base
 * NativeBridgeMessage output. Each subclass also has a parse function in its companion that
 * rebuilds an instance from an ObjectNode. Parsing throws IOException when a key is absent or when
 * a mouse event is not a JSON object, and nested mouse events are delegated to
 * MouseEngineEventData in both directions.
 */
package com.telnetro.nativebridge.message.annotationlayer

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import jsonsupport.JsonFieldWriter
import java.io.IOException

/**
 * Each nested subclass passes its own fixed message type string to NativeBridgeMessage.
 */
public sealed class AnnotationLayerIncomingNotification(messageType: String) : NativeBridgeMessage(messageType) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        // Only delegates. Subclasses call it first so the NativeBridgeMessage output comes before
        // their own fields.
        super.serialize(generator)
    }

    public class ViewAnnotationClickEvent(
        public val layerId: Int,
        public val viewAnnotationId: Int,
        public val clickEvent: MouseEngineEventData
    ) : AnnotationLayerIncomingNotification("IAnnotationLayerViewAnnotationClickEventNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
            generator.writeFieldName("viewAnnotationId")
            // writeIntThenOpenObject is given the viewAnnotationId value and the clickEvent key,
            // so the event's fields follow in a nested object rather than alongside layerId.
            JsonFieldWriter.writeIntThenOpenObject(generator, viewAnnotationId, "clickEvent")
            clickEvent.serialize(generator)
            // Closes the nested clickEvent object. ViewAnnotationInView opens no nested object and
            // writes no end, so this end does not close the outer message.
            generator.writeEndObject()
        }



        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): ViewAnnotationClickEvent {
                // Only an absent key throws. Jackson's asInt turns a JSON null or non-numeric text
                // into 0, so {"layerId": "abc"} parses as layerId 0.
                val layerId = node.get("layerId")?.asInt() ?: throw IOException(
                    "JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'layerId'"
                )
                val viewAnnotationId = node.get("viewAnnotationId")?.asInt() ?: throw IOException(
                    "JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'viewAnnotationId'"
                )
                val clickEventNode = node.get("clickEvent") ?: throw IOException(
                    "JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'clickEvent'"
                )
                // A present but non-object value, such as an array or JSON null, is rejected here
                // before MouseEngineEventData.parse sees it, and the message quotes the offending
                // node.
                if (clickEventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: $clickEventNode")
                }
                val clickEvent = MouseEngineEventData.parse(clickEventNode)

                return ViewAnnotationClickEvent(layerId, viewAnnotationId, clickEvent)
            }
        }

    }

    public class ViewAnnotationContextMenuEvent(
        public val layerId: Int,
        public val viewAnnotationId: Int,
        public val contextMenuEvent: MouseEngineEventData
    ) : AnnotationLayerIncomingNotification("IAnnotationLayerViewAnnotationContextMenuEventNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
            generator.writeFieldName("viewAnnotationId")
            // Same layout as the click event, except that the nested object sits under the
            // contextMenuEvent key.
            JsonFieldWriter.writeIntThenOpenObject(generator, viewAnnotationId, "contextMenuEvent")
            contextMenuEvent.serialize(generator)
            generator.writeEndObject()
        }



        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): ViewAnnotationContextMenuEvent {
                // Missing keys and non-numeric values behave exactly as in the click-event parse.
                val layerId = node.get("layerId")?.asInt() ?: throw IOException(
                    "JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'layerId'"
                )
                val viewAnnotationId = node.get("viewAnnotationId")?.asInt() ?: throw IOException(
                    "JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'viewAnnotationId'"
                )
                val contextMenuEventNode = node.get("contextMenuEvent") ?: throw IOException(
                    "JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'contextMenuEvent'"
                )
                // As in the click event, the nested value must be an ObjectNode before it is
                // handed to MouseEngineEventData.parse.
                if (contextMenuEventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: $contextMenuEventNode")
                }
                val contextMenuEvent = MouseEngineEventData.parse(contextMenuEventNode)

                return ViewAnnotationContextMenuEvent(layerId, viewAnnotationId, contextMenuEvent)
            }
        }

    }

    public class ViewAnnotationInView(
        public val layerId: Int,
        public val viewAnnotationId: Int,
        public val inView: Boolean
    ) : AnnotationLayerIncomingNotification("IAnnotationLayerViewAnnotationInViewNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
            generator.writeFieldName("viewAnnotationId")
            // All three fields are flat scalars, so no nested object is opened here and none needs
            // closing.
            generator.writeNumber(viewAnnotationId)
            generator.writeFieldName("inView")
            generator.writeBoolean(inView)
        }



        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): ViewAnnotationInView {
                val layerId = node.get("layerId")?.asInt() ?: throw IOException(
                    "JsonParser: Property missing when parsing ViewAnnotationInView: 'layerId'"
                )
                val viewAnnotationId = node.get("viewAnnotationId")?.asInt() ?: throw IOException(
                    "JsonParser: Property missing when parsing ViewAnnotationInView: 'viewAnnotationId'"
                )
                // Only an absent key throws. Jackson's asBoolean yields true for the text "true"
                // or a nonzero number and false for other text or a JSON null, so "inView": 0
                // parses as false.
                val inView = node.get("inView")?.asBoolean() ?: throw IOException(
                    "JsonParser: Property missing when parsing ViewAnnotationInView: 'inView'"
                )
                return ViewAnnotationInView(layerId, viewAnnotationId, inView)
            }
        }

    }

}
