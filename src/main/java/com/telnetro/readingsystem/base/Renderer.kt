/*
 * Renderer variants each pair a typed options object with a numeric id and expose both as a
 * RendererConfiguration. The configuration is rebuilt from the current id and options on every
 * read. Assigning new options passes that fresh configuration to onOptionsSet once a listener is
 * attached. Ids come from a file-level counter, so each constructed renderer keeps its own
 * increasing id for its lifetime.
 */
package com.telnetro.readingsystem.base

import com.telnetro.nativebridge.message.view.RendererConfiguration
import com.telnetro.readingsystem.renderer.FlipBookRendererOptions
import com.telnetro.readingsystem.renderer.SingleDocumentScrollRendererOptions
import com.telnetro.readingsystem.renderer.SinglePageSwipeRendererOptions
import com.telnetro.readingsystem.renderer.SpreadSwipeRendererOptions
import com.telnetro.readingsystem.renderer.StackRendererOptions
import kotlin.properties.Delegates

/**
 * Shared by every Renderer subclass; the first renderer built gets 0, the next 1, and so on.
 */
private var nextRendererId = 0

sealed class Renderer {
    /**
     * Post-increment reads the counter before bumping it, and the id never changes afterwards, so
     * option updates keep the same id.
     */
    internal val id: Int = nextRendererId++
    internal abstract val configuration: RendererConfiguration
    /**
     * While null, option assignments are stored but not reported.
     */
    internal var onOptionsSet: ((RendererConfiguration) -> Unit)? = null

    class Stack(options: StackRendererOptions = StackRendererOptions()) : Renderer() {
        // Reports the updated configuration whenever new options are set.
        var options: StackRendererOptions by Delegates.observable(options) { _, _, _ ->
            onOptionsSet?.invoke(configuration)
        }

        internal override val configuration: RendererConfiguration
            get() = RendererConfiguration.Stack(id, options)
    }

    class FlipBook(options: FlipBookRendererOptions = FlipBookRendererOptions()) : Renderer() {
        /**
         * The observer runs after the new value is stored, so the configuration it reports already
         * holds the new options, even when they equal the old ones.
         */
        var options: FlipBookRendererOptions by Delegates.observable(options) { _, _, _ ->
            onOptionsSet?.invoke(configuration)
        }

        internal override val configuration: RendererConfiguration
            get() = RendererConfiguration.FlipBook(id, options)
    }

    class SinglePageSwipe(options: SinglePageSwipeRendererOptions = SinglePageSwipeRendererOptions()) : Renderer() {
        var options: SinglePageSwipeRendererOptions by Delegates.observable(options) { _, _, _ ->
            onOptionsSet?.invoke(configuration)
        }

        internal override val configuration: RendererConfiguration
            get() = RendererConfiguration.SinglePageSwipe(id, options)
    }

    class SpreadSwipe(options: SpreadSwipeRendererOptions = SpreadSwipeRendererOptions()) : Renderer() {
        var options: SpreadSwipeRendererOptions by Delegates.observable(options) { _, _, _ ->
            onOptionsSet?.invoke(configuration)
        }

        internal override val configuration: RendererConfiguration
            get() = RendererConfiguration.SpreadSwipe(id, options)
    }

    class SingleDocumentScroll(options: SingleDocumentScrollRendererOptions = SingleDocumentScrollRendererOptions()) : Renderer() {
        var options: SingleDocumentScrollRendererOptions by Delegates.observable(options) { _, _, _ ->
            onOptionsSet?.invoke(configuration)
        }

        internal override val configuration: RendererConfiguration
            get() = RendererConfiguration.SingleDocumentScroll(id, options)
    }
}
