/*
 * Robolectric tests of the JSON parse and serialize pairs for reading-system options and
 * annotation-layer notifications, using Jackson's tree model. Each option value is written by its
 * serialize into the object that written opens, parsed back and compared with the original.
 * Parsing an empty object must give the type's defaults. Wrong types, unknown enum names, nulls
 * and missing required keys must each fail with IOException.
 */
package com.telnetro.readingsystem

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.core.base.Length
import com.telnetro.core.base.RectMargins
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerIncomingNotification.ViewAnnotationClickEvent
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerIncomingNotification.ViewAnnotationContextMenuEvent
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerIncomingNotification.ViewAnnotationInView
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.PublicationStyleFontSet
import com.telnetro.readingsystem.base.PublicationStyleOptions
import com.telnetro.readingsystem.base.PublicationStyleOptionsDefaultFontFamily
import com.telnetro.readingsystem.base.PublicationStylePalette
import com.telnetro.readingsystem.base.ReaderPublicationClipboardOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubContentBlockOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubPageCountEstimationAlgorithm
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReflowOptions
import com.telnetro.readingsystem.renderer.ScrollRendererScrollbarPosition
import com.telnetro.readingsystem.renderer.SingleDocumentScrollRendererOptions
import java.io.IOException
import java.io.StringWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OptionsJsonTest {
    /**
     * The one mapper both reads trees and creates generators for written.
     */
    private val mapper = ObjectMapper()

    /**
     * The cast throws ClassCastException for JSON that is not an object, so only object literals
     * are passed.
     */
    private fun node(json: String) = mapper.readTree(json) as ObjectNode

    /** What a fields-only serialize writes, inside the object its caller opens. */
    private fun written(fields: (JsonGenerator) -> Unit): ObjectNode {
        val out = StringWriter()
        // use closes the generator, and closing flushes it into out before the text is read.
        mapper.factory.createGenerator(out).use {
            it.writeStartObject()
            fields(it)
            it.writeEndObject()
        }
        return node(out.toString())
    }

    @Test
    fun optionsRoundTripWithDefaultsForMissingKeys() {
        val epub = EpubReaderPublicationOptions(
            allowDocumentScripting = false,
            contentBlockOptions = EpubContentBlockOptions(includePreContentBlocks = true),
            pageCountEstimationAlgorithm = EpubPageCountEstimationAlgorithm.Character(500),
            reflowOptions = EpubReflowOptions(disableColumns = true),
            additionalLocatorUrls = listOf("https://example.org/book"),
            clipboardOptions = ReaderPublicationClipboardOptions(allowCopy = false, maxCopyLength = 10),
            defaultLocatorUrl = "urn:book",
            preventDragAndDropActions = false,
        )
        // epub::serialize is passed as the field writer, so it runs between the start and end of
        // the object that written writes.
        assertEquals(epub, EpubReaderPublicationOptions.parse(written(epub::serialize)))
        // An empty object must parse to the no-argument defaults, so every key is optional on
        // parse.
        assertEquals(EpubReaderPublicationOptions(), EpubReaderPublicationOptions.parse(node("{}")))

        val style = PublicationStyleOptions(
            defaultFontFamily = PublicationStyleOptionsDefaultFontFamily.SANS_SERIF,
            fontSet = PublicationStyleFontSet(listOf("Literata")),
            fontSizeScaleFactor = 1.5,
            pageMargins = RectMargins(top = Length(2.0, "em")),
            palette = PublicationStylePalette("#000000", "#ffffff"),
        )
        assertEquals(style, PublicationStyleOptions.parse(written(style::serialize)))
        assertEquals(PublicationStyleOptions(), PublicationStyleOptions.parse(node("{}")))

        // READER_VIEW must round-trip by name; the next test shows an unknown name such as LEFT is
        // refused.
        val scroll = SingleDocumentScrollRendererOptions(maxWidth = Length(40.0, "em"), scrollbarPosition = ScrollRendererScrollbarPosition.READER_VIEW)
        assertEquals(scroll, SingleDocumentScrollRendererOptions.parse(written(scroll::serialize)))
        assertEquals(SingleDocumentScrollRendererOptions(), SingleDocumentScrollRendererOptions.parse(node("{}")))
    }

    @Test
    fun badOptionsFailWithIOException() {
        // Covers a boolean where an object belongs, an unknown algorithm type, an explicit null,
        // unknown enum names and a length object with only its value; each must surface as
        // IOException rather than another exception.
        listOf<() -> Any>(
            { EpubReaderPublicationOptions.parse(node("""{"reflowOptions": true}""")) },
            { EpubReaderPublicationOptions.parse(node("""{"pageCountEstimationAlgorithm": {"type": "WORDS"}}""")) },
            { PublicationStyleOptions.parse(node("""{"pageMargins": null}""")) },
            { PublicationStyleOptions.parse(node("""{"defaultFontFamily": "COMIC"}""")) },
            { PublicationStyleOptions.parse(node("""{"pageMargins": {"top": {"value": 1}}}""")) },
            { SingleDocumentScrollRendererOptions.parse(node("""{"scrollbarPosition": "LEFT"}""")) },
        ).forEach { assertThrows(IOException::class.java) { it() } }
    }

    @Test
    fun annotationLayerNotificationsParseAndRoundTrip() {
        // clientY is an integer in the JSON and comes back as 4.0, so the double fields accept
        // whole numbers.
        val click = ViewAnnotationClickEvent.parse(node("""{"layerId": 1, "viewAnnotationId": 2, "clickEvent": {"clientX": 3.5, "clientY": 4}}"""))
        assertEquals(MouseEngineEventData(3.5, 4.0), click.clickEvent)
        val again = ViewAnnotationClickEvent.parse(written(click::serialize))
        // Comparing with a list of Ints passes only if both ids parse as Int, since boxed Long
        // values would not be equal.
        assertEquals(listOf(1, 2), listOf(again.layerId, again.viewAnnotationId))
        assertEquals(click.clickEvent, again.clickEvent)
        assertTrue(ViewAnnotationInView.parse(node("""{"layerId": 1, "viewAnnotationId": 2, "inView": true}""")).inView)

        // Required keys: the context-menu event needs more than the two ids, clickEvent must be
        // present and non-null with both coordinates, and inView needs viewAnnotationId.
        listOf<() -> Any>(
            { ViewAnnotationContextMenuEvent.parse(node("""{"layerId": 1, "viewAnnotationId": 2}""")) },
            { ViewAnnotationClickEvent.parse(node("""{"layerId": 1, "viewAnnotationId": 2, "clickEvent": null}""")) },
            { ViewAnnotationClickEvent.parse(node("""{"layerId": 1, "viewAnnotationId": 2, "clickEvent": {"clientX": 3}}""")) },
            { ViewAnnotationInView.parse(node("""{"layerId": 1, "inView": true}""")) },
        ).forEach { assertThrows(IOException::class.java) { it() } }
    }
}
