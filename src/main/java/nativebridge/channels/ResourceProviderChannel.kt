/*
 * Requests ZipArchiveInformation from the native side over the RESOURCE_PROVIDER channel:
 * fetchZipArchiveInformation sends the id, size and ZIP options, suspends until the reply arrives
 * and returns the information it carries.
 */
package nativebridge.channels

import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformation
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderIncomingResponse
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderOutgoingRequest

class ResourceProviderChannel : EngineNotificationSender() {
    override fun getChannelId(): NativeBridgeChannelId {
        return resourceProviderChannelId
    }

    /**
     * Exposed to Java as a plain field; getChannelId and the request below both use it, so they
     * always name the same channel.
     */
    @JvmField
    val resourceProviderChannelId = NativeBridgeChannelId.RESOURCE_PROVIDER

    suspend fun fetchZipArchiveInformation(id: Int, size: Long, zipResourceProviderOptions: ZipResourceProviderOptions): ZipArchiveInformation {
        val request = ResourceProviderOutgoingRequest.FetchZipArchiveInformation(
            id,
            size,
            zipResourceProviderOptions
        )

        val response = nativeBridge().sendRequest(request, resourceProviderChannelId).await()

        // Any reply other than FetchZipArchiveInformation makes this cast throw
        // ClassCastException.
        return (response as ResourceProviderIncomingResponse.FetchZipArchiveInformation).zipArchiveInformation
    }
}
