package com.telnetro.core.io

import com.telnetro.core.io.base.ResourceMetadata
import resourceio.ResourceProviderErrors

/**
 * Paths given to fetch and fetchMetadata are the keys of resourceManifest entries. fetchMetadata
 * throws for an unknown path, while fetch returns a ResourceResponse and declares no exceptions.
 */
public interface ResourceProvider {
    /**
     * Returns the manifest list. For each item in the list, the `key` corresponds to
     * the `path` parameter accepted by the `fetch` and `fetchMetadata` methods.
     */
    public val resourceManifest: List<ResourceMetadata>

    /**
     * Returns metadata for the resource.
     *
     * The `path` parameter should be one of the `key` values of a resource metadata entry in the `resourceManifest` list.
     *
     * Throws an error if the resource is not found.
     */
    @Throws(ResourceProviderErrors.FetchFailedException::class, ResourceProviderErrors.NotFoundException::class)
    public fun fetchMetadata(path: String, options: ResourceRequestOptions = ResourceRequestOptions()): ResourceMetadata

    /**
     * Returns resource for the content.
     *
     * The `path` parameter should be one of the `key` values of a resource metadata entry in the `resourceManifest` list.
     */
    public fun fetch(path: String, options: ResourceRequestOptions = ResourceRequestOptions()): ResourceResponse
}
