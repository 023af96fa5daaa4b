package app.reader

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ResourceProvider

/** The id under which a publication's data source or resource provider is known to the renderer. */
sealed class DataId {
    data class DataSourceId(val value: Int) : DataId()
    data class ResourceProviderId(val value: Int) : DataId()
}

/** Start of the load being timed, 0 when none is. */
internal object LoadTimer {
    var startMillis: Long = 0L
}

/**
 * What one engine has loaded: publications and players by id, and the data sources and resource
 * providers the renderer reads through the bridge, each under an id of its own.
 */
internal class PublicationStorage {
    val publicationMap: MutableMap<Int, ReaderPublicationImpl> = mutableMapOf()
    val playerMap: MutableMap<Int, SyncMediaPlayerImpl> = mutableMapOf()
    val resourceProviders: MutableMap<DataId.ResourceProviderId, ResourceProvider> = mutableMapOf()
    private val dataSourceMap: MutableMap<DataId.DataSourceId, RandomAccessDataSource> = mutableMapOf()
    /**
     * This is a read-only view of the live map, not a copy, so later additions and removals show
     * through it.
     */
    val dataSources: Map<DataId.DataSourceId, RandomAccessDataSource>
        get() = dataSourceMap
    /**
     * One counter serves data sources and resource providers, so within one storage no number
     * names both kinds. Ids start at 1 and are never reused.
     */
    private var nextId = 1

    fun addResourceProvider(resourceProvider: ResourceProvider): DataId.ResourceProviderId =
        DataId.ResourceProviderId(nextId++).also { resourceProviders[it] = resourceProvider }

    fun addDataSource(dataSource: RandomAccessDataSource): DataId.DataSourceId =
        DataId.DataSourceId(nextId++).also { dataSourceMap[it] = dataSource }

    /** Ids that are not registered, such as the -1 placeholder, are ignored. */
    fun removeDataSource(id: DataId.DataSourceId) {
        dataSourceMap.remove(id)
    }

    fun addPublication(publication: ReaderPublicationImpl) {
        // A publication whose id is already stored replaces the earlier one.
        publicationMap[publication.id] = publication
    }
}
