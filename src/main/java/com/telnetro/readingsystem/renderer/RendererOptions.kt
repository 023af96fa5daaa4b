package com.telnetro.readingsystem.renderer

import com.fasterxml.jackson.core.JsonGenerator

/** Options of the paginated renderers; serialize writes the fields only. */
data class StackRendererOptions(val ignoreAspectRatio: Boolean = false) {
    /**
     * Stack and SinglePageSwipe options write the same single field, so their JSON alone cannot
     * tell them apart.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeBooleanField("ignoreAspectRatio", ignoreAspectRatio)
    }
}

/**
 * Page-turn shadows are shown unless this is set to false.
 */
data class FlipBookRendererOptions(val showPageTurnShadows: Boolean = true) {
    fun serialize(generator: JsonGenerator) {
        generator.writeBooleanField("showPageTurnShadows", showPageTurnShadows)
    }
}

data class SinglePageSwipeRendererOptions(val ignoreAspectRatio: Boolean = false) {
    fun serialize(generator: JsonGenerator) {
        generator.writeBooleanField("ignoreAspectRatio", ignoreAspectRatio)
    }
}

/** [showSinglePageInPortrait] shows one page instead of a spread when the view is taller than wide. */
data class SpreadSwipeRendererOptions(val showSinglePageInPortrait: Boolean = true) {
    fun serialize(generator: JsonGenerator) {
        generator.writeBooleanField("showSinglePageInPortrait", showSinglePageInPortrait)
    }
}
