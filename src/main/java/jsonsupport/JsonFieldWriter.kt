package jsonsupport

import com.fasterxml.jackson.core.JsonGenerator

object JsonFieldWriter {
    /**
     * Writes [value], then opens the object of the field [nextFieldName]; the caller writes its
     * fields and closes it.
     */
    fun writeIntThenOpenObject(generator: JsonGenerator, value: Int, nextFieldName: String) {
        // The number is written without a field name, so the generator must just have written one
        // or be inside an array.
        generator.writeNumber(value)
        generator.writeFieldName(nextFieldName)
        // The object is left open; the caller must write its fields and then writeEndObject.
        generator.writeStartObject()
    }

    /** Writes the field [name] as an object whose fields [fields] writes. */
    fun writeObject(generator: JsonGenerator, name: String, fields: (JsonGenerator) -> Unit) {
        generator.writeFieldName(name)
        generator.writeStartObject()
        // fields must write only complete, balanced fields, because the object is closed right
        // after it returns.
        fields(generator)
        generator.writeEndObject()
    }
}
