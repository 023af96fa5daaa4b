/*
 * What the renderer reports for a loaded PDF: only its size.
 */
package com.telnetro.core.publication.pdf

import com.telnetro.core.publication.PublicationData

data class PdfPublicationData(val size: Long) : PublicationData
