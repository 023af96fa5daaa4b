package com.brisatia.helper

/**
 * The maker's DRM. Its decryption algorithm is not part of this app, so protected content is
 * refused: the result is always empty, which callers treat as a failure.
 */
object SecurityHelper {
    /**
     * The parameters keep the callers' signature, though none of them is read.
     */
    @Suppress("UNUSED_PARAMETER")
    fun decryptEpubData(data: ByteArray, compressed: Boolean, key: String): ByteArray = ByteArray(0)
}
