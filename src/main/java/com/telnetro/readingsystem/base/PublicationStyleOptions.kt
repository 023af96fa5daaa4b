/*
 * Converts a publication's style settings to and from Jackson JSON. serialize writes the fields
 * into an object that the caller has already opened and will close. parse rebuilds an instance
 * from an ObjectNode and applies the constructor's defaults to any missing keys. Nested values are
 * handled by their own types' serialize and parse. Those nested serialize calls also write only
 * fields, so this class opens and closes each nested object around them.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.RectMargins
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Style options for a publication.
 *
 * @param defaultFontFamily The default font family.
 * @param disableCssAnimations Disable CSS animations.
 * @param fontSet The font set.
 * @param fontSizeScaleFactor Scale factor applied to the font size.
 * @param lineHeightScaleFactor Scale factor applied to the line height.
 * @param pageMargins The page margins.
 * @param palette The style palette.
 * @param textAlignment The text alignment options.
 */
data class PublicationStyleOptions(
  val defaultFontFamily: PublicationStyleOptionsDefaultFontFamily = PublicationStyleOptionsDefaultFontFamily.SERIF,
  val disableCssAnimations: Boolean = false,
  val fontSet: PublicationStyleFontSet? = null,
  val fontSizeScaleFactor: Double = 1.0,
  val lineHeightScaleFactor: Double = 1.0,
  val pageMargins: RectMargins? = null,
  val palette: PublicationStylePalette? = null,
  val textAlignment: PublicationStyleTextAlignmentOptions? = null,
) {
  /**
   * Emits field/value pairs only, with no surrounding braces, so calling it outside an open object
   * produces invalid JSON; fields are written in declaration order.
   */
  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("defaultFontFamily")
    defaultFontFamily.serialize(generator)

    generator.writeFieldName("disableCssAnimations")
    generator.writeBoolean(disableCssAnimations)

    // A null fontSet is written as an explicit JSON null rather than skipped, which parse maps
    // back to null.
    if (this.fontSet != null) {
      generator.writeFieldName("fontSet")
      generator.writeStartObject()
      fontSet.serialize(generator)
      generator.writeEndObject()
    } else {
      generator.writeNullField("fontSet")
    }

    generator.writeFieldName("fontSizeScaleFactor")
    generator.writeNumber(this.fontSizeScaleFactor)

    generator.writeFieldName("lineHeightScaleFactor")
    generator.writeNumber(this.lineHeightScaleFactor)

    // pageMargins is omitted entirely when absent
    if (this.pageMargins != null) {
      generator.writeFieldName("pageMargins")
      generator.writeStartObject()
      pageMargins.serialize(generator)
      generator.writeEndObject()
    }

    // Like fontSet, a null palette becomes an explicit null field instead of being left out.
    if (this.palette != null) {
      generator.writeFieldName("palette")
      generator.writeStartObject()
      palette.serialize(generator)
      generator.writeEndObject()
    } else {
      generator.writeNullField("palette")
    }

    if (this.textAlignment != null) {
      generator.writeFieldName("textAlignment")
      generator.writeStartObject()
      textAlignment.serialize(generator)
      generator.writeEndObject()
    } else {
      generator.writeNullField("textAlignment")
    }
  }

  companion object {
    @Throws(IOException::class)
    fun parse(node: ObjectNode): PublicationStyleOptions {
      // A missing key falls back to SERIF, matching the constructor default, so a JSON object
      // without this field still parses.
      val defaultFontFamily = node.get("defaultFontFamily")?.let { PublicationStyleOptionsDefaultFontFamily.parse(it) } ?: PublicationStyleOptionsDefaultFontFamily.SERIF
      // Jackson's asBoolean returns false for non-boolean nodes such as numbers or objects, so
      // only a missing key reaches the elvis default.
      val disableCssAnimations = node.get("disableCssAnimations")?.asBoolean() ?: false
      val fontSet = node.get("fontSet")?.let {
        if (it.isNull) {
          return@let null
        }

        if (it is ObjectNode) {
          return@let PublicationStyleFontSet.parse(it)
        }

        throw IOException("JsonParser: Expected an object when parsing PublicationStyleFontSet. Actual: $it")
      }
      // A present but non-numeric value goes through Jackson's asDouble and yields 0.0, not the
      // 1.0 default. For example, "fontSizeScaleFactor": "x" parses as 0.0. The 1.0 applies only
      // when the key is absent.
      val fontSizeScaleFactor = node.get("fontSizeScaleFactor")?.asDouble() ?: 1.0
      val lineHeightScaleFactor = node.get("lineHeightScaleFactor")?.asDouble() ?: 1.0
      // Unlike the other nested fields, there is no isNull check here, so "pageMargins": null
      // throws an IOException. Only an absent key gives null, which matches serialize omitting the
      // field.
      val pageMargins = node.get("pageMargins")?.let {
        if (it is ObjectNode) {
          return@let RectMargins.parse(it)
        }

        throw IOException("JsonParser: Expected an object when parsing RectMargins. Actual: $it")
      }
      // An explicit null and a missing key both produce a null palette. Any other non-object
      // value, such as a string, throws.
      val palette = node.get("palette")?.let {
        if (it.isNull) {
          return@let null
        }

        if (it is ObjectNode) {
          return@let PublicationStylePalette.parse(it)
        }

        throw IOException("JsonParser: Expected an object when parsing PublicationStylePalette. Actual: $it")
      }
      val textAlignment = node.get("textAlignment")?.let {
        if (it.isNull) {
          return@let null
        }

        if (it is ObjectNode) {
          return@let PublicationStyleTextAlignmentOptions.parse(it)
        }

        throw IOException("JsonParser: Expected an object when parsing PublicationStyleTextAlignmentOptions. Actual: $it")
      }

      // The parsed values are passed by name, so the argument order here does not depend on the
      // order of the constructor parameters.
      return PublicationStyleOptions(
        defaultFontFamily = defaultFontFamily,
        disableCssAnimations = disableCssAnimations,
        fontSet = fontSet,
        fontSizeScaleFactor = fontSizeScaleFactor,
        lineHeightScaleFactor = lineHeightScaleFactor,
        pageMargins = pageMargins,
        palette = palette,
        textAlignment = textAlignment,
      )
    }
  }
}
