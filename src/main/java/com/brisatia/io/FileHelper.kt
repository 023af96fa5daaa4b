package com.brisatia.io

import com.brisatia.core.ApplicationCore
import java.io.File

/**
 * Layout is <cacheDirectory>/downloads/<catalogId>/<chapterId>. removeAllFiles reaches the
 * downloads folder through product 0's parent.
 */
object FileHelper {
    /** The path of [child] inside [parent]; the parent alone when there is no child. */
    fun join(parent: String, child: String?): String = if (child.isNullOrEmpty()) parent else File(parent, child).path

    /** The folder of the product's downloaded files, in the SDK's cache folder. */
    fun getProductFolder(catalogId: Long): File = File(join(ApplicationCore.shared().initializationData.cacheDirectory, "downloads"), catalogId.toString())

    /** The downloaded file of one chapter of the product. */
    fun getChapterFile(catalogId: Long, chapterId: Long): File = File(getProductFolder(catalogId), chapterId.toString())
}
