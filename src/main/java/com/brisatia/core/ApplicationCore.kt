package com.brisatia.core

import android.content.Context
import com.brisatia.domain.Customer
import com.brisatia.domain.DeviceData
import com.brisatia.domain.InitializationData
import com.brisatia.domain.Marketplace
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.Database
import com.brisatia.helper.SharedDataHelper
import kotlinx.serialization.json.Json

/**
 * The SDK's process state: device data, the marketplace list and the current marketplace (kept
 * across restarts by [SharedDataHelper.storeMarketplace]) and the signed-in customer.
 */
class ApplicationCore private constructor(
    val deviceData: DeviceData,
    val initializationData: InitializationData,
) {
    val version = VERSION

    /** The signed-in customer; an empty one while nobody is signed in. */
    var customer = CustomerHelper.storedCustomer() ?: Customer()

    /** The marketplaces the SDK ships (`brisatia-marketplaces.json`), in their file order. */
    val marketplaceList: List<Marketplace> = json.decodeFromString(
        ApplicationCore::class.java.classLoader!!.getResource("brisatia-marketplaces.json")!!.readText()
    )

    /**
     * Falls back to the first shipped marketplace when none is stored or the stored id is not
     * listed. An empty list makes first() throw.
     */
    var marketplace: Marketplace = SharedDataHelper.getMarketplaceId()
        .let { stored -> marketplaceList.firstOrNull { it.marketplaceId == stored } }
        ?: marketplaceList.first()

    companion object {
        const val VERSION = "1.0.0"

        // Unknown keys in the file are skipped rather than failing the decode.
        internal val json = Json { ignoreUnknownKeys = true }

        // shared() throws until initialize has set it.
        private lateinit var core: ApplicationCore

        @JvmStatic
        fun shared(): ApplicationCore = core

        /** Starts the SDK; the app calls it once, when its process starts. */
        @JvmStatic
        fun initialize(context: Context, deviceData: DeviceData, initializationData: InitializationData): ApplicationCore {
            // Storage and database are readied before the constructor, which reads the stored
            // customer and marketplace id.
            SharedDataHelper.initialize(context)
            Database.initialize(context)
            core = ApplicationCore(deviceData, initializationData)
            return core
        }
    }
}
