package com.telnetro.readingsystem.formatadapter.pdf

import com.fasterxml.jackson.core.JsonGenerator

/** [rangeChunkSize] is how many bytes the renderer reads at a time. */
data class PdfPublicationOptions(val rangeChunkSize: Int = 65_536) {
    /**
     * The default of 65,536 bytes is 64 KiB per read.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeNumberField("rangeChunkSize", rangeChunkSize)
    }
}

data class PdfReaderPublicationOptions(val enableTextLayer: Boolean = true) {
    fun serialize(generator: JsonGenerator) {
        generator.writeBooleanField("enableTextLayer", enableTextLayer)
    }
}
