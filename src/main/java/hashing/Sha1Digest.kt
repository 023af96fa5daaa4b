/*
 * Hashes bytes with SHA-1, using a fresh MessageDigest for each call.
 */
package hashing

import java.security.MessageDigest

object Sha1Digest {
    fun digest(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-1").digest(data)
}
