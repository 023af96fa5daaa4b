package com.telnetro.core.publication.epub

import com.telnetro.core.publication.PublicationData

/**
 * Every level may be null, so the identifier is reached as
 * metadata?.uniqueIdentifier?.content?.value.
 */
data class EpubPublicationData(val metadata: EpubPublicationMetadata? = null) : PublicationData

/** From the package document: the title and the element its unique-identifier names. */
data class EpubPublicationMetadata(val title: String? = null, val uniqueIdentifier: EpubMetadataItem? = null)

data class EpubMetadataItem(val content: EpubMetadataContent? = null)

data class EpubMetadataContent(val value: String)

/** A resource that META-INF/encryption.xml lists, with the URI of its algorithm. */
data class XmlEncryptionEntry(val path: String, val algorithm: String)
