package com.brisatia.io

import java.io.File

object FileHelper {
    /** The path of [child] inside [parent]; the parent alone when there is no child. */
    fun join(parent: String, child: String?): String = if (child.isNullOrEmpty()) parent else File(parent, child).path
}
