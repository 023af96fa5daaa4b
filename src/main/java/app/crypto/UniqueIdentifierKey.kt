package app.crypto

import com.telnetro.readingsystem.base.EncryptionMethod
import hashing.Sha1Digest

/**
 * The IDPF font obfuscation of EPUB (OCF): the first 1040 bytes of a resource are XORed with the
 * SHA-1 of the publication's unique identifier, white space removed.
 */
class UniqueIdentifierKey(private val uniqueIdentifier: String) : EncryptionMethod {
    override val name: String = "http://www.idpf.org/2008/embedding"

    override fun decrypt(data: ByteArray): ByteArray {
        // Only space, tab, CR and LF are removed. SHA-1 gives 20 bytes, so byte 20 is XORed with
        // key byte 0 again.
        val key = Sha1Digest.digest(uniqueIdentifier.filterNot { it in " \t\r\n" }.toByteArray(Charsets.UTF_8))
        // The input array is left unchanged. XOR undoes itself, and a resource shorter than 1040
        // bytes is XORed whole.
        return data.copyOf().also { bytes ->
            for (i in 0 until minOf(1040, bytes.size)) {
                bytes[i] = (bytes[i].toInt() xor key[i % key.size].toInt()).toByte()
            }
        }
    }
}
