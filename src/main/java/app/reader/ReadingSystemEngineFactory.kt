package app.reader

import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineLicenseOptions
import com.telnetro.readingsystem.base.ReadingSystemEngine
import nativebridge.channels.NativeBridge
import nativebridge.channels.ReadingSystemChannelsImpl
import rendererstandin.JsSide
import rendererstandin.NativeSide
import rendererstandin.RendererStandIn

/**
 * Builds a reading-system engine, its storage and its channels on a native bridge to [renderer]
 * (the renderer stand-in unless told otherwise). With [licenseOptions] the engine is configured
 * with that licence; licence events then reach the engine's listeners.
 */
object ReadingSystemEngineFactory {
    fun create(
        licenseOptions: ReadingSystemEngineLicenseOptions? = null,
        renderer: (NativeSide) -> JsSide = ::RendererStandIn,
    ): ReadingSystemEngine {
        // The bridge and the engine share this storage, so what the engine registers can be served
        // to the renderer.
        val storage = PublicationStorage()
        val channels = ReadingSystemChannelsImpl(NativeBridge(storage, renderer))
        val engine = ReadingSystemEngineImpl(storage, channels)
        // Without licence options the engine gets no configure call.
        licenseOptions?.let { channels.readingSystemEngineChannel().configure(it) }
        return engine
    }
}
