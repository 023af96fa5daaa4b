/*
 * Decodes a product's chapters from backend JSON, where the publication date travels as a number
 * that DateSerializer turns into a Date and back.
 */
package com.brisatia.domain

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.Date

/** One chapter (episode, track) of a product; `duration` in seconds. */
@Serializable
data class ProductChapter(
    val chapterId: Long = 0L,
    val title: String? = null,
    val synopsis: String? = null,
    val coverImage: String? = null,
    @Serializable(with = DateSerializer::class)
    val pubDate: Date? = null,
    val duration: Long = 0L,
)

/** A date as its epoch milliseconds. */
object DateSerializer : KSerializer<Date> {
    /**
     * A LONG primitive, so the date is a bare JSON number, e.g. 1500 becomes 1.5 seconds after the
     * epoch.
     */
    override val descriptor = PrimitiveSerialDescriptor("Date", PrimitiveKind.LONG)
    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeLong(value.time)
    override fun deserialize(decoder: Decoder) = Date(decoder.decodeLong())
}
