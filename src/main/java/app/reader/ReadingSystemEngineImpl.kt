/*
 * Loads EPUB and PDF publications through a native bridge, keeps them with their data sources,
 * resource providers and sync media players in a shared PublicationStorage, and passes license
 * events on to registered listeners. Each load follows the same path: register the source in
 * storage to get an id, ask engineEventChannel to load by that id, wrap the result in a
 * publication object, store it, and remove the registered source again if anything failed.
 * Callback overloads hand the suspend versions to launchResult, while the loadPublication
 * overloads launch directly on the engine's own scope. LoadTimer.startMillis is shared timing
 * state: it is set before each load and reset to zero after it.
 */
package app.reader

import android.util.Log
import app.coroutines.PublicationResourceProvider
import app.coroutines.launchResult
import app.crypto.UniqueIdentifierKey
import app.reader.DataId.DataSourceId
import app.reader.DataId.ResourceProviderId
import app.session.ReaderDocumentSearchImpl
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ZipResourceProvider
import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformation
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.core.publication.epub.EpubPublicationData
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingNotification
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.EngineEventDataType
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.EpubReaderPublication
import com.telnetro.readingsystem.base.EpubResourceProviderLoadConfig
import com.telnetro.readingsystem.base.LicenseEngineEventData
import com.telnetro.readingsystem.base.PdfRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.PdfReaderPublication
import com.telnetro.readingsystem.base.PublicationLoadConfiguration
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReaderView
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.SyncMediaPlayer
import com.telnetro.readingsystem.base.SyncMediaPlayerInitOptions
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import com.telnetro.readingsystem.search.ReaderDocumentSearch
import com.telnetro.readingsystem.listener.OnLicenseEventListener
import nativebridge.channels.LicenseEventSource
import nativebridge.channels.ReaderStateChannel
import nativebridge.channels.ReadingSystemChannels
import nativebridge.channels.ReadingSystemChannelsImpl
import nativebridge.channels.ReadingSystemEngineChannel
import nativebridge.channels.ReadingSystemEngineCoroutineSupport
import nativebridge.channels.ReadingSystemEngineDelegate
import nativebridge.channels.ReadingSystemPublicationSupport
import java.util.Calendar
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The channels argument must be a ReadingSystemChannelsImpl. Several initializers cast it, so any
 * other implementation fails with ClassCastException during construction.
 */
internal class ReadingSystemEngineImpl(
    private val storage: PublicationStorage,
    private val channels: ReadingSystemChannels
) :
    ReadingSystemEngine,
    CoroutineScope,
    ReadingSystemEngineCoroutineSupport,
    ReadingSystemPublicationSupport,
    LicenseEventSource,
    ReadingSystemEngineDelegate {

    /**
     * This initializer runs first among the property initializers. The engine is therefore handed
     * to the license, engine, reader state and search channels before licenseListeners and the
     * fields below it have been assigned.
     */
    private val job = (channels as ReadingSystemChannelsImpl).run {
        licenseChannel().register(this@ReadingSystemEngineImpl)
        readingSystemEngineChannel().setInteractor(this@ReadingSystemEngineImpl)
        readerStateChannel().register(this@ReadingSystemEngineImpl)
        searchChannel().register(this@ReadingSystemEngineImpl)

        Job()
    }

    /**
     * Coroutines launched on this scope run on the main thread as children of job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * This is a plain list, so registering the same listener twice makes it receive each event
     * twice. Each removal takes out only the first matching entry.
     */
    private val licenseListeners: MutableList<OnLicenseEventListener> = mutableListOf()
    private val readerStateChannel: ReaderStateChannel = (channels as ReadingSystemChannelsImpl).readerStateChannel()
    private val engineEventChannel: ReadingSystemEngineChannel = (channels as ReadingSystemChannelsImpl).readingSystemEngineChannel()

    /**
     * The reader view shares this engine instance, which lets it reach publications and players
     * through the lookup methods at the end of the class.
     */
    override val readerView: ReaderView = (channels as ReadingSystemChannelsImpl).run {
        ReaderViewImpl(readerViewChannel(), readerDocumentChannel(), this@ReadingSystemEngineImpl)
    }

    /**
     * The search object is registered on the same event channel it is built with, so that
     * channel's events reach it.
     */
    override val readerDocumentSearch: ReaderDocumentSearch = (channels as ReadingSystemChannelsImpl).run {
        val instance = ReaderDocumentSearchImpl(searchEventChannel())
        searchEventChannel().register(instance)
        instance
    }

    /**
     * toList copies the stored values, so the returned list does not change when publications are
     * later loaded or unloaded.
     */
    override val readerPublications: List<ReaderPublication>
        get() = storage.publicationMap.values.toList()

    override val syncMediaPlayers: List<SyncMediaPlayer>
        get() = storage.playerMap.values.toList()

    /**
     * Delegates to the suspend overload and reports its TelnetroResult through onSuccess or
     * onError.
     */
    override fun loadEpub(config: EpubRandomAccessDataSourceLoadConfig,
                          onSuccess: (EpubReaderPublication) -> Unit, onError: (TelnetroException) -> Unit) {
        launchResult({ loadEpub(config) }, onSuccess, onError)
    }

    /**
     * The path depends on the framework flag. When it is false, the EPUB is loaded straight from
     * the data source. When it is true, a zip resource provider is built first and the load goes
     * through the resource provider path.
     */
    override suspend fun loadEpub(config: EpubRandomAccessDataSourceLoadConfig): TelnetroResult<EpubReaderPublication> {
        if (!TelnetroReaderFramework.useNativeResourceProvider) {
            return loadEpubFromDataSource(config)
        }

        // The timer starts before the zip archive is read. The call below passes measureLoadTime =
        // false so that this start time is kept and the logged time includes the archive step.
        LoadTimer.startMillis = Calendar.getInstance().timeInMillis

        val resourceProviderResult = createZipResourceProvider(config.publicationDataSource, config.zipResourceProviderOptions)

        // A failed provider creation is returned as a new Error carrying the same exception, and
        // nothing is loaded.
        val resourceProvider = when (resourceProviderResult) {
            is TelnetroResult.Success -> {
                resourceProviderResult.data
            }
            is TelnetroResult.Error -> {
                return TelnetroResult.Error(resourceProviderResult.exception)
            }
        }

        // The SHA-1 hash of the archive signature, taken from the freshly read archive
        // information, is passed along with the caller's options and encryption methods.
        val resourceProviderLoadConfig = EpubResourceProviderLoadConfig(
            resourceProvider,
            config.readingSessionOptions,
            config.readerPublicationOptions,
            resourceProvider.zipArchiveInformation.signature.sha1Hash,
            config.encryptionMethods
        )

        return loadEpubWithResourceProvider(resourceProviderLoadConfig, false)
    }

    override fun loadEpub(
        config: EpubResourceProviderLoadConfig,
        onSuccess: (EpubReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchResult({ loadEpubWithResourceProvider(config, true) }, onSuccess, onError)
    }

    /**
     * A caller-supplied provider is timed only from the moment it is registered, because
     * measureLoadTime is true.
     */
    override suspend fun loadEpub(config: EpubResourceProviderLoadConfig): TelnetroResult<EpubReaderPublication> {
        return loadEpubWithResourceProvider(config, true)
    }

    /**
     * Registers the provider under a new id and loads the EPUB through the channel by that id. It
     * then adds a unique identifier key to the encryption methods when the loaded data has one,
     * and stores the wrapped publication. Any Throwable raised along the way becomes an Error, and
     * on Error the provider entry is removed again.
     */
    private suspend fun loadEpubWithResourceProvider(config: EpubResourceProviderLoadConfig, measureLoadTime: Boolean): TelnetroResult<EpubReaderPublication> {
        // If addResourceProvider itself throws, the id stays -1 and the cleanup removal below is
        // keyed by -1.
        var resourceProviderId = ResourceProviderId(-1)
        var result: TelnetroResult<EpubReaderPublication>
        try {
            resourceProviderId = storage.addResourceProvider(config.resourceProvider)
            if (measureLoadTime) {
                LoadTimer.startMillis = Calendar.getInstance().timeInMillis
            }
            val loadedPublication = engineEventChannel.loadEpubWithResourceProvider(resourceProviderId, config)

            // The list is copied so that adding the key does not change the caller's
            // config.encryptionMethods.
            val encryptionMethods = config.encryptionMethods.toMutableList()

            (loadedPublication.publication as? EpubPublicationData)?.metadata?.uniqueIdentifier?.content?.value?.let { uniqueId ->
                encryptionMethods.add(UniqueIdentifierKey(uniqueId))
            }

            // The list is empty only when the config has no methods and no identifier was found.
            // That happens when the publication is not EpubPublicationData or any link in the
            // metadata chain is null. For example, two config methods plus an identifier give
            // three methods, and the provider is wrapped.
            if (encryptionMethods.isNotEmpty()) {
                // Replace the registered provider with one that applies the encryption methods;
                // the unique identifier key, if any, is the last of them.
                val publicationResourceProvider = PublicationResourceProvider(
                    loadedPublication.xmlEncryptionEntries,
                    encryptionMethods,
                    config.resourceProvider,
                    resourceProviderId.value
                )
                // The wrapper is stored under the same id the channel load used, so later lookups
                // by that id return the wrapper instead of the raw provider.
                storage.resourceProviders[resourceProviderId] = publicationResourceProvider
            }
            // An empty encryption list is passed here. On this path the methods are held only by
            // the PublicationResourceProvider stored above, while the publication keeps the
            // caller's unwrapped provider.
            val publication = EpubReaderPublicationImpl(
                loadedPublication = loadedPublication,
                readerOptions = config.readerPublicationOptions,
                encryptionMethods = emptyList(),
                readerStateChannel = readerStateChannel,
                engine = this,
                searchChannel = channels.searchChannel(),
                readerPublicationChannel = channels.readerPublicationChannel(),
                syncMediaChannel = channels.syncMediaChannel(),
                resourceProvider = config.resourceProvider
            )

            storage.addPublication(publication)

            // startMillis is one shared value. A load that starts or finishes in between
            // overwrites it or sets it to zero. When it is zero, the subtraction yields the whole
            // current epoch time, which is why the log below is skipped in that case.
            val loadTime = Calendar.getInstance().timeInMillis - LoadTimer.startMillis

            if (TelnetroReaderFramework.diagnosticsEnabled && LoadTimer.startMillis != 0L) {
                Log.d("TelnetroDiagnostics", "publication loaded in ${loadTime}ms")
            }
            // Resetting to zero means a later log line only appears after a new start time has
            // been recorded.
            LoadTimer.startMillis = 0L

            result = TelnetroResult.Success(publication)
        } catch (error: Throwable) {
            result = TelnetroResult.Error(toTelnetroException(error))
        }

        // The provider is removed only on failure. On success it stays registered until
        // unloadPublication removes it by the publication's dataId.
        if (result is TelnetroResult.Error) {
            storage.resourceProviders.remove(resourceProviderId)
        }

        return result
    }

    /**
     * This works like the resource provider path, except that it registers a raw data source. The
     * publication receives config.encryptionMethods directly and gets no resource provider.
     */
    private suspend fun loadEpubFromDataSource(config: EpubRandomAccessDataSourceLoadConfig): TelnetroResult<EpubReaderPublication> {
        var dataSourceId = DataSourceId(-1)
        var result: TelnetroResult<EpubReaderPublication>
        try {
            dataSourceId = storage.addDataSource(config.publicationDataSource)
            LoadTimer.startMillis = Calendar.getInstance().timeInMillis
            val loadedPublication = engineEventChannel.loadEpub(dataSourceId, config)

            val publication = EpubReaderPublicationImpl(
                loadedPublication = loadedPublication,
                readerOptions = config.readerPublicationOptions,
                encryptionMethods = config.encryptionMethods,
                readerStateChannel = readerStateChannel,
                engine = this,
                searchChannel = channels.searchChannel(),
                readerPublicationChannel = channels.readerPublicationChannel(),
                syncMediaChannel = channels.syncMediaChannel()
            )

            storage.addPublication(publication)
            val loadTime = Calendar.getInstance().timeInMillis - LoadTimer.startMillis

            if (TelnetroReaderFramework.diagnosticsEnabled && LoadTimer.startMillis != 0L) {
                Log.d("TelnetroDiagnostics", "publication loaded in ${loadTime}ms")
            }

            LoadTimer.startMillis = 0L

            result = TelnetroResult.Success(publication)
        } catch (error: Throwable) {
            result = TelnetroResult.Error(toTelnetroException(error))
        }

        // On failure the data source registered above is dropped, including the -1 id if
        // registration itself threw.
        if (result is TelnetroResult.Error) {
            storage.removeDataSource(dataSourceId)
        }

        return result
    }

    override fun loadPdf(
        config: PdfRandomAccessDataSourceLoadConfig,
        onSuccess: (PdfReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchResult({ loadPdf(config) }, onSuccess, onError)
    }

    /**
     * This follows the same register, load, wrap, store and clean-up-on-error sequence as the EPUB
     * data source path, without encryption methods.
     */
    override suspend fun loadPdf(config: PdfRandomAccessDataSourceLoadConfig): TelnetroResult<PdfReaderPublication> {
        var dataSourceId = DataSourceId(-1)

        var result: TelnetroResult<PdfReaderPublication>
        try {
            dataSourceId = storage.addDataSource(config.publicationDataSource)

            LoadTimer.startMillis = Calendar.getInstance().timeInMillis

            val loadedPublication = engineEventChannel.loadPdf(dataSourceId, config)

            val publication = PdfReaderPublicationImpl(
                loadedPublication = loadedPublication,
                readerOptions = config.readerPublicationOptions,
                readerStateChannel = readerStateChannel,
                readerPublicationChannel = channels.readerPublicationChannel(),
                searchChannel = channels.searchChannel(),
                engine = this,
                syncMediaChannel = channels.syncMediaChannel()
            )

            storage.addPublication(publication)

            val loadTime = Calendar.getInstance().timeInMillis - LoadTimer.startMillis

            if (TelnetroReaderFramework.diagnosticsEnabled && LoadTimer.startMillis != 0L) {
                Log.d("TelnetroDiagnostics", "publication loaded in ${loadTime}ms")
            }

            LoadTimer.startMillis = 0L

            result = TelnetroResult.Success(publication)
        } catch (error: Throwable) {
            result = TelnetroResult.Error(toTelnetroException(error))
        }

        if (result is TelnetroResult.Error) {
            storage.removeDataSource(dataSourceId)
        }

        return result
    }

    override fun addOnLicenseEventListener(listener: OnLicenseEventListener) {
        licenseListeners.add(listener)
    }

    override fun removeOnLicenseEventListener(listener: OnLicenseEventListener) {
        licenseListeners.remove(listener)
    }

    /**
     * Runs on the engine scope (main dispatcher plus job) instead of going through launchResult.
     * The callbacks are called outside the try, so an exception thrown from onSuccess or onError
     * is not turned into a TelnetroResult.
     */
    override fun loadPublication(
        config: PublicationLoadConfiguration.Epub,
        onSuccess: (EpubReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launch {
            var dataSourceId = DataSourceId(-1)

            var result: TelnetroResult<EpubReaderPublication>
            try {
                dataSourceId = storage.addDataSource(config.publicationDataSource)

                LoadTimer.startMillis = Calendar.getInstance().timeInMillis

                val loadedPublication = engineEventChannel.loadEpub(dataSourceId, config)

                val publication = EpubReaderPublicationImpl(
                    loadedPublication = loadedPublication,
                    readerOptions = config.readerPublicationOptions,
                    encryptionMethods = config.encryptionMethods,
                    readerStateChannel = readerStateChannel,
                    engine = this@ReadingSystemEngineImpl,
                    searchChannel = channels.searchChannel(),
                    readerPublicationChannel = channels.readerPublicationChannel(),
                    syncMediaChannel = channels.syncMediaChannel()
                )

                storage.addPublication(publication)

                val loadTime = Calendar.getInstance().timeInMillis - LoadTimer.startMillis

                if (TelnetroReaderFramework.diagnosticsEnabled && LoadTimer.startMillis != 0L) {
                    Log.d("TelnetroDiagnostics", "publication loaded in ${loadTime}ms")
                }

                LoadTimer.startMillis = 0L

                result = TelnetroResult.Success(publication)
            } catch (error: Throwable) {
                result = TelnetroResult.Error(toTelnetroException(error))
            }

            when (result) {
                is TelnetroResult.Success -> {
                    onSuccess(result.data)
                }
                is TelnetroResult.Error -> {
                    onError(result.exception)
                    // The data source is removed only after onError returns, so it is still
                    // registered while the error callback runs.
                    storage.removeDataSource(dataSourceId)
                }
            }
        }
    }

    /**
     * This is the PDF counterpart of the EPUB loadPublication and follows the same order of
     * callback, then cleanup.
     */
    override fun loadPublication(
        config: PublicationLoadConfiguration.Pdf,
        onSuccess: (PdfReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launch {
            var dataSourceId = DataSourceId(-1)

            var result: TelnetroResult<PdfReaderPublication>
            try {
                dataSourceId = storage.addDataSource(config.publicationDataSource)

                LoadTimer.startMillis = Calendar.getInstance().timeInMillis

                val loadedPublication = engineEventChannel.loadPdf(dataSourceId, config)

                val publication = PdfReaderPublicationImpl(
                    loadedPublication = loadedPublication,
                    readerOptions = config.readerPublicationOptions,
                    readerStateChannel = readerStateChannel,
                    readerPublicationChannel = channels.readerPublicationChannel(),
                    searchChannel = channels.searchChannel(),
                    engine = this@ReadingSystemEngineImpl,
                    syncMediaChannel = channels.syncMediaChannel()
                )

                storage.addPublication(publication)

                val loadTime = Calendar.getInstance().timeInMillis - LoadTimer.startMillis

                if (TelnetroReaderFramework.diagnosticsEnabled && LoadTimer.startMillis != 0L) {
                    Log.d("TelnetroDiagnostics", "publication loaded in ${loadTime}ms")
                }

                LoadTimer.startMillis = 0L

                result = TelnetroResult.Success(publication)
            } catch (error: Throwable) {
                result = TelnetroResult.Error(toTelnetroException(error))
            }

            when (result) {
                is TelnetroResult.Success -> {
                    onSuccess(result.data)
                }
                is TelnetroResult.Error -> {
                    onError(result.exception)
                    storage.removeDataSource(dataSourceId)
                }
            }
        }
    }

    /**
     * A publication of another type or from another engine throws IllegalArgumentException. One
     * that is no longer stored, for example after a second unload, is ignored. One still shown in
     * readerView throws IllegalStateException. Otherwise its source is released, it is removed
     * from storage and the native side is notified.
     */
    override fun unloadPublication(readerPublication: ReaderPublication) {
        if (readerPublication !is ReaderPublicationImpl || readerPublication.engine != this) {
            throw IllegalArgumentException("Reader publication was not created by this instance of ReadingSystemEngine!")
        }

        // containsValue scans every stored publication, which makes repeated unloads of the same
        // publication harmless no-ops.
        if (storage.publicationMap.containsValue(readerPublication)) {
            readerView.readerDocuments.find { it.readerPublication == readerPublication }?.let {
                throw IllegalStateException("That reader publication is currently being rendered inside this engine readerView")
            }

            // The publication's dataId tells whether it was loaded from a data source or from a
            // resource provider, and only the matching storage entry is removed.
            readerPublication.dataId.let {
                when (it) {
                    is DataSourceId -> {
                        storage.removeDataSource(it)
                    }
                    is ResourceProviderId -> {
                        storage.resourceProviders.remove(it)
                    }
                }
            }

            storage.publicationMap.remove(readerPublication.id)

            // The notification is sent after the local maps are updated, so the publication is
            // already gone from readerPublications when the native side hears of it.
            engineEventChannel.sendNotification(ReadingSystemEngineOutgoingNotification.UnloadPublication(readerPublication.id))
        }
    }

    /**
     * The timeline must be a SyncMediaTimelineImpl. The native side is told about the new player
     * before the player is stored, so if sendNotification throws, the player is never added to
     * playerMap.
     */
    override fun createSyncMediaPlayer(timeline: SyncMediaTimeline, options: SyncMediaPlayerInitOptions): SyncMediaPlayer {
        if (timeline !is SyncMediaTimelineImpl) {
            throw IllegalArgumentException("Timeline instance was not created by this ReadingSystem")
        }

        val instance = SyncMediaPlayerImpl(
            timeline = timeline,
            options = options,
            searchChannel = channels.searchChannel()
        )
        engineEventChannel.sendNotification(ReadingSystemEngineOutgoingNotification.CreateSyncMediaPlayer(
            instance.options,
            instance.id,
            instance.timeline.id
        ))

        storage.playerMap[instance.id] = instance

        return instance
    }

    override fun createZipResourceProvider(
        dataSource: RandomAccessDataSource,
        zipResourceProviderOptions: ZipResourceProviderOptions,
        onSuccess: (ZipResourceProvider) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchResult({ createZipResourceProvider(dataSource, zipResourceProviderOptions) }, onSuccess, onError)
    }

    /**
     * The data source is registered only while the archive information is fetched and is removed
     * on both success and failure. The returned ZipResourceProvider is not stored; it becomes
     * registered only when passed to a load.
     */
    override suspend fun createZipResourceProvider(dataSource: RandomAccessDataSource, options: ZipResourceProviderOptions): TelnetroResult<ZipResourceProvider> {
        var dataSourceId = DataSourceId(-1)

        var result: TelnetroResult<ZipArchiveInformation>
        try {
            dataSourceId = storage.addDataSource(dataSource)

            val archiveInformation = channels.resourceProviderChannel().fetchZipArchiveInformation(
                dataSourceId.value,
                dataSource.size,
                options
            )

            result = TelnetroResult.Success(archiveInformation)
        } catch (error: Throwable) {
            result = TelnetroResult.Error(toTelnetroException(error))
        }

        // The removal is unconditional. If addDataSource threw, it is keyed by -1.
        storage.removeDataSource(dataSourceId)

        when (result) {
            is TelnetroResult.Success -> {
                // The provider wraps the caller's data source together with the fetched archive
                // information, and uses chunkCacheSize from the options.
                return TelnetroResult.Success(
                    ZipResourceProvider(
                        dataSource,
                        result.data,
                        options.chunkCacheSize
                    )
                )
            }
            is TelnetroResult.Error -> {
                return TelnetroResult.Error(result.exception)
            }
        }
    }

    /**
     * Only the player's type is checked, not which engine created it. The player is flagged as
     * destroyed before it is removed from storage and the native side is notified.
     */
    override fun destroySyncMediaPlayer(player: SyncMediaPlayer) {
        if (player !is SyncMediaPlayerImpl) {
            throw IllegalArgumentException("Player was not created by this ReadingSystem")
        }

        player.destroyed = true

        storage.playerMap.remove(player.id)

        engineEventChannel.sendNotification(ReadingSystemEngineOutgoingNotification.DestroySyncMediaPlayer(player.id))
    }

    /**
     * Each of the five session types calls the matching listener method on every listener in
     * registration order. Any other event type is ignored.
     */
    override fun dispatchLicenseEvent(licenseEngineEventData: LicenseEngineEventData) {
        when (licenseEngineEventData.type) {
            EngineEventDataType.LICENSE_READING_SESSION_PENDING -> {
                licenseListeners.forEach {
                    it.onLicenseReadingSessionPending(licenseEngineEventData)
                }
            }
            EngineEventDataType.LICENSE_READING_SESSION_BLOCKED -> {
                licenseListeners.forEach {
                    it.onLicenseReadingSessionBlocked(licenseEngineEventData)
                }
            }
            EngineEventDataType.LICENSE_READING_SESSION_STARTED -> {
                licenseListeners.forEach {
                    it.onLicenseReadingSessionStarted(licenseEngineEventData)
                }
            }
            EngineEventDataType.LICENSE_READING_SESSION_CONTINUED -> {
                licenseListeners.forEach {
                    it.onLicenseReadingSessionContinued(licenseEngineEventData)
                }
            }
            EngineEventDataType.LICENSE_READING_SESSION_OFFLINE -> {
                licenseListeners.forEach {
                    it.onLicenseReadingSessionOffline(licenseEngineEventData)
                }
            }
            else -> Unit
        }
    }

    /**
     * Returns null when no publication is stored under this id.
     */
    override fun getPublication(readerPublicationId: Int): ReaderPublicationImpl? {
        return storage.publicationMap[readerPublicationId]
    }

    /**
     * The raw integer is wrapped in DataSourceId to match the storage keys. The result is null
     * once the source has been removed.
     */
    override fun getDataSource(dataSourceId: Int): RandomAccessDataSource? {
        return storage.dataSources[DataSourceId(dataSourceId)]
    }

    /**
     * Returns null for unknown ids and for players already removed by destroySyncMediaPlayer.
     */
    override fun getSyncMediaPlayer(syncMediaPlayerId: Int): SyncMediaPlayerImpl? {
        return storage.playerMap[syncMediaPlayerId]
    }
}
