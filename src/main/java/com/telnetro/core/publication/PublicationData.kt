package com.telnetro.core.publication

/** What the renderer read from a loaded publication. */
interface PublicationData

/** The paths of the publication's reader documents, in reading order. */
data class ReaderPublicationData(val documents: List<String>)
