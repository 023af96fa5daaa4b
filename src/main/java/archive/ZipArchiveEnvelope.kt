package archive

import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformation

/**
 * The saved form of a zip archive's information, with the size of the archive it describes.
 */
data class ZipArchiveEnvelope(val size: Long, val information: ZipArchiveInformation)
