/*
 * Stand-in for Readium's readium-shared 2.x publication model (see UserException.kt): links,
 * content protections and the services builder a protection decorates.
 */
package org.readium.r2.shared.publication

import kotlin.reflect.KClass
import org.readium.r2.shared.UserException
import org.readium.r2.shared.fetcher.Fetcher
import org.readium.r2.shared.publication.asset.PublicationAsset
import org.readium.r2.shared.util.Try

data class Link(val href: String)

typealias ServiceFactory = (Publication.Service.Context) -> Publication.Service?

class Publication {
    interface Service {
        interface Context
    }

    class ServicesBuilder {
        private val factories = mutableMapOf<String, ServiceFactory>()

        /** Replaces the factory of [serviceType] by what [transform] makes of the current one. */
        fun <T : Service> decorate(serviceType: KClass<T>, transform: (ServiceFactory?) -> ServiceFactory) {
            val key = serviceType.java.name
            factories[key] = transform(factories[key])
        }
    }

    class Builder(var servicesBuilder: ServicesBuilder = ServicesBuilder())

    sealed class OpeningException : UserException() {
        class ParsingFailed : OpeningException()
    }
}

interface ContentProtection {
    /** Null when the protection does not handle the asset. */
    suspend fun open(
        asset: PublicationAsset,
        fetcher: Fetcher,
        credentials: String?,
        allowUserInteraction: Boolean,
        sender: Any?
    ): Try<ProtectedAsset, Publication.OpeningException>?

    data class ProtectedAsset(
        val asset: PublicationAsset,
        val fetcher: Fetcher,
        val onCreatePublication: Publication.Builder.() -> Unit = {}
    )
}
