/*
 * Turns reading-system calls into messages on the READING_SYSTEM_ENGINE channel of the native
 * bridge, which it gets from EngineNotificationSender. configure sends a one-way configuration
 * notification. Each load method builds a LoadEpub, LoadPdf or LoadEpubWithResourceProvider
 * request from its config, sends it and suspends until the reply arrives. It then casts the reply
 * and wraps it in a LoadedPublication. The EPUB and PDF loaders each have a deprecated overload
 * and a current overload, and each pair builds the same request apart from where the size is read.
 */
package nativebridge.channels

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.readingsystemengine.NativeResourceProviderOptions
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingResponse
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineLicenseOptions
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingNotification
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingRequest
import com.telnetro.nativebridge.message.readingsystemengine.WebClientOptions
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.EpubResourceProviderLoadConfig
import com.telnetro.readingsystem.base.PdfRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.PublicationLoadConfiguration

import app.reader.DataId
import app.reader.LoadedPublication

class ReadingSystemEngineChannel : EngineNotificationSender() {
    @JvmField
    var interactor: LicenseEventSource? = null

    fun setInteractor(interactor: LicenseEventSource) {
        this.interactor = interactor
    }

    /**
     * The load methods pass this same constant to sendRequest directly instead of calling
     * getChannelId, so a change of channel has to be made in both places.
     */
    override fun getChannelId(): NativeBridgeChannelId {
        return NativeBridgeChannelId.READING_SYSTEM_ENGINE
    }

    /**
     * Sends a notification rather than a request, so nothing is awaited or returned; the license
     * options go through unchanged, next to a fixed false flag and fixed WebClientOptions(true,
     * false).
     */
    fun configure(licenseOptions: ReadingSystemEngineLicenseOptions) {
        sendNotification(
            ReadingSystemEngineOutgoingNotification.Configuration(
                licenseOptions,
                false,
                WebClientOptions(true, false)
            )
        )
    }

    @Deprecated("Use loadEpub with EpubLoadConfig.RandomAccessDataSource config")
    suspend fun loadEpub(
        dataSourceId: DataId.DataSourceId,
        epub: PublicationLoadConfiguration.Epub,
    ): LoadedPublication {
        // The size comes from the legacy configuration itself, and encryption methods are sent as
        // the strings from their name property, so a list of two methods becomes two name strings.
        val request =
            ReadingSystemEngineOutgoingRequest.LoadEpub(
                dataSourceId.value,
                epub.size,
                epub.encryptionMethods.map { it.name },
                readerPublicationOptions = epub.readerPublicationOptions,
                readingSessionOptions = epub.readingSessionOptions,
                zipResourceProviderOptions = epub.zipResourceProviderOptions
            )

        // The cast throws ClassCastException if the bridge answers with any other response type;
        // the data-source id is stored with the reply so the LoadedPublication stays tied to its
        // source.
        return nativeBridge()
            .sendRequest(request, NativeBridgeChannelId.READING_SYSTEM_ENGINE)
            .await()
            .let { it as ReadingSystemEngineIncomingResponse.LoadEpub }
            .let { response -> LoadedPublication(dataSourceId, response) }
    }

    suspend fun loadEpub(
        dataSourceId: DataId.DataSourceId,
        config: EpubRandomAccessDataSourceLoadConfig,
    ): LoadedPublication {
        // Same request as the deprecated overload, except that the size is read from
        // config.publicationDataSource.
        val request =
            ReadingSystemEngineOutgoingRequest.LoadEpub(
                dataSourceId.value,
                config.publicationDataSource.size,
                config.encryptionMethods.map { it.name },
                readerPublicationOptions = config.readerPublicationOptions,
                readingSessionOptions = config.readingSessionOptions,
                zipResourceProviderOptions = config.zipResourceProviderOptions
            )

        return nativeBridge()
            .sendRequest(request, NativeBridgeChannelId.READING_SYSTEM_ENGINE)
            .await()
            .let { it as ReadingSystemEngineIncomingResponse.LoadEpub }
            .let { response -> LoadedPublication(dataSourceId, response) }
    }

    suspend fun loadEpubWithResourceProvider(
        resourceProviderId: DataId.ResourceProviderId,
        config: EpubResourceProviderLoadConfig,
    ): LoadedPublication {
        // Describes the provider to the engine by its id value and resource manifest; the two
        // boolean flags are the same on every call.
        val resourceProviderOptions = NativeResourceProviderOptions(
            resourceProviderId.value,
            config.resourceProvider.resourceManifest,
            true,
            false,
        )
        // Unlike the data-source paths, the request carries no id or size of its own; the provider
        // is reached only through resourceProviderOptions, along with the config's hashSignature
        // and a fixed false flag.
        val request =
            ReadingSystemEngineOutgoingRequest.LoadEpubWithResourceProvider(
                config.readerPublicationOptions,
                config.readingSessionOptions,
                resourceProviderOptions,
                config.hashSignature,
                false,
            )

        return nativeBridge()
            .sendRequest(request, NativeBridgeChannelId.READING_SYSTEM_ENGINE)
            .await()
            .let { it as ReadingSystemEngineIncomingResponse.LoadEpubWithResourceProvider }
            .let {
                // The publication id comes from the reply rather than from the caller, and is
                // paired with the provider id, the reply's publication data and its XML encryption
                // entries.
                LoadedPublication(
                    it.publicationId,
                    resourceProviderId,
                    it.readerPublication,
                    it.publication,
                    it.xmlEncryptionEntries,
                )
            }
    }

    @Deprecated("Use loadPdf with PdfLoadConfig.RandomAccessDataSource config")
    suspend fun loadPdf(
        dataSourceId: DataId.DataSourceId,
        pdf: PublicationLoadConfiguration.Pdf,
    ): LoadedPublication {
        // Named arguments map the legacy PDF configuration field by field, and the size is taken
        // from the configuration.
        val request =
            ReadingSystemEngineOutgoingRequest.LoadPdf(
                dataSourceId = dataSourceId.value,
                size = pdf.size,
                readingSessionOptions = pdf.readingSessionOptions,
                publicationOptions = pdf.publicationOptions,
                readerPublicationOptions = pdf.readerPublicationOptions,
            )

        return nativeBridge()
            .sendRequest(request, NativeBridgeChannelId.READING_SYSTEM_ENGINE)
            .await()
            .let { it as ReadingSystemEngineIncomingResponse.LoadPdf }
            .let { response -> LoadedPublication(dataSourceId, response) }
    }

    suspend fun loadPdf(
        dataSourceId: DataId.DataSourceId,
        config: PdfRandomAccessDataSourceLoadConfig,
    ): LoadedPublication {
        val request =
            ReadingSystemEngineOutgoingRequest.LoadPdf(
                dataSourceId = dataSourceId.value,
                size = config.publicationDataSource.size,
                readingSessionOptions = config.readingSessionOptions,
                publicationOptions = config.publicationOptions,
                readerPublicationOptions = config.readerPublicationOptions,
            )

        // A reply of any type other than LoadPdf fails the cast with ClassCastException after the
        // await.
        return nativeBridge()
            .sendRequest(request, NativeBridgeChannelId.READING_SYSTEM_ENGINE)
            .await()
            .let { it as ReadingSystemEngineIncomingResponse.LoadPdf }
            .let { response -> LoadedPublication(dataSourceId, response) }
    }
}
