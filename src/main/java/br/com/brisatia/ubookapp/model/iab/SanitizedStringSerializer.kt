package br.com.brisatia.ubookapp.model.iab

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A text without control characters, so it stays one line inside the page's JavaScript string. */
object SanitizedStringSerializer : KSerializer<String> {
    override val descriptor = PrimitiveSerialDescriptor("SanitizedString", PrimitiveKind.STRING)
    /**
     * Each control character, such as a newline or tab, becomes one space; decoding keeps the text
     * as it is.
     */
    override fun serialize(encoder: Encoder, value: String) = encoder.encodeString(value.replace(Regex("\\p{Cntrl}"), " "))
    override fun deserialize(decoder: Decoder) = decoder.decodeString()
}
