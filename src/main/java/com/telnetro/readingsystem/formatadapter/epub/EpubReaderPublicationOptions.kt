/*
 * Converts a set of EPUB reader publication options to and from JSON with Jackson. serialize
 * streams each option as a named field through a JsonGenerator, and the companion parse rebuilds
 * an instance from an ObjectNode by looking up the same field names. Nested option types are
 * delegated to their own serialize and parse methods, so this type only frames their objects.
 * parse falls back to the same defaults the constructor uses for any absent field, so output from
 * serialize and partial JSON both read back into a full instance.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.telnetro.readingsystem.base.ReaderPublicationClipboardOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Immutable options holder; every property has a default, so callers set only the values that
 * differ, and copy() yields changed variants. Two booleans default to true
 * (allowDocumentScripting, preventDragAndDropActions) and the other three plain booleans to false;
 * parse repeats exactly these defaults.
 */
data class EpubReaderPublicationOptions(
    public val allowDocumentScripting: Boolean = true,
    public val contentBlockOptions: EpubContentBlockOptions = EpubContentBlockOptions(),
    public val contentProcessingOptions: EpubContentProcessingOptions = EpubContentProcessingOptions(),
    public val customPublicationCss: EpubReaderPublicationCustomCssOptions = EpubReaderPublicationCustomCssOptions(),
    public val elementWhitelistOptions: EpubElementWhitelistOptions = EpubElementWhitelistOptions(),
    public val enableMediaStreaming: Boolean = false,
    public val fixedLayoutStyleOptions: EpubFixedLayoutStyleOptions = EpubFixedLayoutStyleOptions(),
    public val includeContentLocationInPointerMoveEvents: Boolean = false,
    public val mediaOverlayOptions: EpubMediaOverlayOptions = EpubMediaOverlayOptions(),
    public val pageCountEstimationAlgorithm: EpubPageCountEstimationAlgorithm = EpubPageCountEstimationAlgorithm.FileSize(),
    public val preventDefaultContextMenuOnMediaElements: Boolean = false,
    public val reflowOptions: EpubReflowOptions = EpubReflowOptions(),
    public val remoteResourcesNonScriptedDocumentsOptions: EpubRemoteResourceOptions = EpubRemoteResourceOptions(),
    public val remoteResourcesScriptedDocumentsOptions: EpubRemoteResourceOptions = EpubRemoteResourceOptions(),
    public val textSplitOptions: EpubTextNodeSplitOptions = EpubTextNodeSplitOptions(),
    public val additionalLocatorUrls: List<String> = emptyList(),
    public val clipboardOptions: ReaderPublicationClipboardOptions = ReaderPublicationClipboardOptions(),
    public val defaultLocatorUrl: String? = null,
    public val preventDefaultContextMenu: Boolean = false,
    public val preventDragAndDropActions: Boolean = true,
) {
    // Writes only field name/value pairs, never the enclosing braces, so the caller must already
    // have called writeStartObject and must call writeEndObject afterwards. Fields come out in
    // constructor order. parse looks fields up by name, so that order does not affect reading
    // back.
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("allowDocumentScripting")
        generator.writeBoolean(this.allowDocumentScripting)
        generator.writeFieldName("contentBlockOptions")
        // Each nested option is framed here with start/end object calls while its own serialize
        // fills in the fields, matching how this type's serialize expects its caller to frame it.
        generator.writeStartObject()
        this.contentBlockOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("contentProcessingOptions")
        generator.writeStartObject()
        this.contentProcessingOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("customPublicationCss")
        generator.writeStartObject()
        this.customPublicationCss.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("elementWhitelistOptions")
        generator.writeStartObject()
        this.elementWhitelistOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("enableMediaStreaming")
        generator.writeBoolean(this.enableMediaStreaming)
        generator.writeFieldName("fixedLayoutStyleOptions")
        generator.writeStartObject()
        this.fixedLayoutStyleOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("includeContentLocationInPointerMoveEvents")
        generator.writeBoolean(this.includeContentLocationInPointerMoveEvents)
        generator.writeFieldName("mediaOverlayOptions")
        generator.writeStartObject()
        this.mediaOverlayOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("pageCountEstimationAlgorithm")
        generator.writeStartObject()
        // parse picks the subtype from a "type" field inside this object, so what this nested
        // serialize writes has to match one of the tags parse accepts.
        this.pageCountEstimationAlgorithm.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("preventDefaultContextMenuOnMediaElements")
        generator.writeBoolean(this.preventDefaultContextMenuOnMediaElements)
        generator.writeFieldName("reflowOptions")
        generator.writeStartObject()
        this.reflowOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("remoteResourcesNonScriptedDocumentsOptions")
        generator.writeStartObject()
        this.remoteResourcesNonScriptedDocumentsOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("remoteResourcesScriptedDocumentsOptions")
        generator.writeStartObject()
        this.remoteResourcesScriptedDocumentsOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("textSplitOptions")
        generator.writeStartObject()
        this.textSplitOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("additionalLocatorUrls")
        // The list is always written, as [] when empty. parse maps an absent field to an empty
        // list, so an empty list round-trips either way.
        generator.writeStartArray()
        this.additionalLocatorUrls.forEach { item ->
            generator.writeString(item)
        }
        generator.writeEndArray()
        generator.writeFieldName("clipboardOptions")
        generator.writeStartObject()
        this.clipboardOptions.serialize(generator)
        generator.writeEndObject()
        // A null URL is left out entirely, not written as JSON null. parse turns the missing field
        // back into null, which keeps the round trip exact.
        if (this.defaultLocatorUrl != null) {
            generator.writeFieldName("defaultLocatorUrl")
            generator.writeString(this.defaultLocatorUrl)
        }
        // These last two booleans are written unconditionally even when they equal their defaults.
        generator.writeFieldName("preventDefaultContextMenu")
        generator.writeBoolean(this.preventDefaultContextMenu)
        generator.writeFieldName("preventDragAndDropActions")
        generator.writeBoolean(this.preventDragAndDropActions)
    }

    public companion object {
        /**
         * Reads each field independently by name; unknown extra fields are ignored. A structural
         * mismatch in an object-typed field stops parsing with an IOException, while boolean and
         * string fields are coerced and do not fail.
         */
        public fun parse(node: ObjectNode): EpubReaderPublicationOptions {
            val allowDocumentScripting: Boolean = run {
                // The Elvis fallback fires only when the key is absent. A present JSON null is a
                // NullNode, not a Kotlin null, so it reaches asBoolean and yields false here
                // instead of the default true.
                val node = node.get("allowDocumentScripting") ?: return@run true
                // Jackson's asBoolean coerces rather than rejects: the text "true" gives true, a
                // number gives true unless it is 0, and other non-boolean nodes give false.
                node.asBoolean()
            }
            val contentBlockOptions: EpubContentBlockOptions = run {
                val node = node.get("contentBlockOptions") ?: return@run EpubContentBlockOptions()
                // A nested options field must be a JSON object. Any other node, a present null
                // included, throws an IOException whose message embeds the offending node's JSON
                // text.
                if (node is ObjectNode) {
                    // The nested parse receives the child node, not the whole options node, so its
                    // field names are relative to that sub-object.
                    EpubContentBlockOptions.parse(node)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EpubContentBlockOptions. Actual: $node")
                }
            }
            val contentProcessingOptions: EpubContentProcessingOptions = run {
                val node = node.get("contentProcessingOptions") ?: return@run EpubContentProcessingOptions()
                if (node is ObjectNode) {
                    EpubContentProcessingOptions.parse(node)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EpubContentProcessingOptions. Actual: $node")
                }
            }
            val customPublicationCss: EpubReaderPublicationCustomCssOptions = run {
                val node = node.get("customPublicationCss") ?: return@run EpubReaderPublicationCustomCssOptions()
                if (node is ObjectNode) {
                    EpubReaderPublicationCustomCssOptions.parse(node)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EpubReaderPublicationCustomCssOptions. Actual: $node")
                }
            }
            val elementWhitelistOptions: EpubElementWhitelistOptions = run {
                val node = node.get("elementWhitelistOptions") ?: return@run EpubElementWhitelistOptions()
                if (node is ObjectNode) {
                    EpubElementWhitelistOptions.parse(node)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EpubElementWhitelistOptions. Actual: $node")
                }
            }
            val enableMediaStreaming: Boolean = run {
                // Absent means false, matching the constructor default.
                val node = node.get("enableMediaStreaming") ?: return@run false
                node.asBoolean()
            }
            val fixedLayoutStyleOptions: EpubFixedLayoutStyleOptions = run {
                val node = node.get("fixedLayoutStyleOptions") ?: return@run EpubFixedLayoutStyleOptions()
                if (node is ObjectNode) {
                    EpubFixedLayoutStyleOptions.parse(node)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EpubFixedLayoutStyleOptions. Actual: $node")
                }
            }
            val includeContentLocationInPointerMoveEvents: Boolean = run {
                val node = node.get("includeContentLocationInPointerMoveEvents") ?: return@run false
                node.asBoolean()
            }
            val mediaOverlayOptions: EpubMediaOverlayOptions = run {
                val node = node.get("mediaOverlayOptions") ?: return@run EpubMediaOverlayOptions()
                if (node is ObjectNode) {
                    EpubMediaOverlayOptions.parse(node)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EpubMediaOverlayOptions. Actual: $node")
                }
            }
            val pageCountEstimationAlgorithm: EpubPageCountEstimationAlgorithm = run {
                // An absent field yields a FileSize estimator built with its own defaults, the
                // same value the constructor uses.
                val node = node.get("pageCountEstimationAlgorithm") ?: return@run EpubPageCountEstimationAlgorithm.FileSize()
                if (node is ObjectNode) {
                    run {
                        // The "type" text selects the subtype. For example, {"type":"CHARACTERS",
                        // ...} goes to Character.parse, and {"type":"FILE_SIZE"} goes to
                        // FileSize.parse. Each subtype parse gets the same node, "type" field
                        // included.
                        when (val tag = node.get("type").asText()) {
                            "CHARACTERS" -> EpubPageCountEstimationAlgorithm.Character.parse(node)
                            "FILE_SIZE" -> EpubPageCountEstimationAlgorithm.FileSize.parse(node)
                            else -> {
                                // Any other tag, including a differently cased "file_size", is
                                // rejected here with the tag quoted in the message.
                                throw IOException("JsonParser: Unknown subtype value when parsing EpubPageCountEstimationAlgorithm: '$tag'")
                            }
                        }
                    }
                } else {
                    // The object check runs before the tag lookup, so a scalar such as "FILE_SIZE"
                    // written directly as the field value fails here and not in the when.
                    throw IOException("JsonParser: Expected an object when parsing EpubPageCountEstimationAlgorithm. Actual: $node")
                }
            }
            val preventDefaultContextMenuOnMediaElements: Boolean = run {
                val node = node.get("preventDefaultContextMenuOnMediaElements") ?: return@run false
                node.asBoolean()
            }
            val reflowOptions: EpubReflowOptions = run {
                val node = node.get("reflowOptions") ?: return@run EpubReflowOptions()
                if (node is ObjectNode) {
                    EpubReflowOptions.parse(node)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EpubReflowOptions. Actual: $node")
                }
            }
            // The scripted and non-scripted remote resource options share one type and one parser
            // but are read from two separate keys, so either can be set without the other.
            val remoteResourcesNonScriptedDocumentsOptions: EpubRemoteResourceOptions = run {
                val node = node.get("remoteResourcesNonScriptedDocumentsOptions") ?: return@run EpubRemoteResourceOptions()
                if (node is ObjectNode) {
                    EpubRemoteResourceOptions.parse(node)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EpubRemoteResourceOptions. Actual: $node")
                }
            }
            val remoteResourcesScriptedDocumentsOptions: EpubRemoteResourceOptions = run {
                val node = node.get("remoteResourcesScriptedDocumentsOptions") ?: return@run EpubRemoteResourceOptions()
                if (node is ObjectNode) {
                    EpubRemoteResourceOptions.parse(node)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EpubRemoteResourceOptions. Actual: $node")
                }
            }
            val textSplitOptions: EpubTextNodeSplitOptions = run {
                val node = node.get("textSplitOptions") ?: return@run EpubTextNodeSplitOptions()
                if (node is ObjectNode) {
                    EpubTextNodeSplitOptions.parse(node)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EpubTextNodeSplitOptions. Actual: $node")
                }
            }
            // An absent key gives an empty list, not null.
            val additionalLocatorUrls: List<String> = run {
                val node = node.get("additionalLocatorUrls") ?: return@run emptyList()
                // Iterating a JsonNode walks its elements, and each one is converted with asText.
                // For ["a", 5] this gives the list "a", "5", since a number becomes its decimal
                // text.
                node.map {
                    it.asText()
                }
            }
            val clipboardOptions: ReaderPublicationClipboardOptions = run {
                val node = node.get("clipboardOptions") ?: return@run ReaderPublicationClipboardOptions()
                if (node is ObjectNode) {
                    ReaderPublicationClipboardOptions.parse(node)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing ReaderPublicationClipboardOptions. Actual: $node")
                }
            }
            val defaultLocatorUrl: String? = run {
                // Only a missing key gives null. An explicit JSON null is a NullNode, whose asText
                // returns the four-letter text "null".
                val node = node.get("defaultLocatorUrl") ?: return@run null
                node.asText()
            }
            val preventDefaultContextMenu: Boolean = run {
                val node = node.get("preventDefaultContextMenu") ?: return@run false
                node.asBoolean()
            }
            val preventDragAndDropActions: Boolean = run {
                // Absent means true, the same default as the constructor, so drag-and-drop stays
                // blocked unless the JSON sets it to false.
                val node = node.get("preventDragAndDropActions") ?: return@run true
                node.asBoolean()
            }
            // Named arguments tie each parsed value to its property, so reordering the constructor
            // parameters cannot silently swap two values of the same type, such as the two remote
            // resource options or the several booleans.
            return EpubReaderPublicationOptions(
                allowDocumentScripting = allowDocumentScripting,
                contentBlockOptions = contentBlockOptions,
                contentProcessingOptions = contentProcessingOptions,
                customPublicationCss = customPublicationCss,
                elementWhitelistOptions = elementWhitelistOptions,
                enableMediaStreaming = enableMediaStreaming,
                fixedLayoutStyleOptions = fixedLayoutStyleOptions,
                includeContentLocationInPointerMoveEvents = includeContentLocationInPointerMoveEvents,
                mediaOverlayOptions = mediaOverlayOptions,
                pageCountEstimationAlgorithm = pageCountEstimationAlgorithm,
                preventDefaultContextMenuOnMediaElements = preventDefaultContextMenuOnMediaElements,
                reflowOptions = reflowOptions,
                remoteResourcesNonScriptedDocumentsOptions = remoteResourcesNonScriptedDocumentsOptions,
                remoteResourcesScriptedDocumentsOptions = remoteResourcesScriptedDocumentsOptions,
                textSplitOptions = textSplitOptions,
                additionalLocatorUrls = additionalLocatorUrls,
                clipboardOptions = clipboardOptions,
                defaultLocatorUrl = defaultLocatorUrl,
                preventDefaultContextMenu = preventDefaultContextMenu,
                preventDragAndDropActions = preventDragAndDropActions,
            )
        }
    }
}
