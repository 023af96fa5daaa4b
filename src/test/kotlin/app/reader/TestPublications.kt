package app.reader

import com.telnetro.core.io.RandomAccessDataSource
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/** Small publications built in memory: an EPUB with one chapter per body, a PDF with empty pages. */
object TestPublications {
    const val UID = "urn:uuid:0f1e2d3c"

    fun dataSource(bytes: ByteArray) = object : RandomAccessDataSource {
        override val size = bytes.size.toLong()
        override fun fetchChunk(start: Long, end: Long) = bytes.copyOfRange(start.toInt(), end.toInt())
    }

    /** [encode] turns a file's bytes into what the archive stores, before compression. */
    fun epub(
        bodies: List<String>,
        files: Map<String, String> = emptyMap(),
        encode: (String, ByteArray) -> ByteArray = { _, bytes -> bytes },
    ): ByteArray {
        val items = bodies.indices.joinToString("") { """<item id="c$it" href="ch${it + 1}.xhtml" media-type="application/xhtml+xml"/>""" }
        val spine = bodies.indices.joinToString("") { """<itemref idref="c$it"/>""" }
        val entries = linkedMapOf(
            "META-INF/container.xml" to """<container xmlns="urn:oasis:names:tc:opendocument:xmlns:container" version="1.0">""" +
                """<rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""",
            "OEBPS/content.opf" to """<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="uid">""" +
                """<metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier id="uid">$UID</dc:identifier>""" +
                """<dc:title>Test Book</dc:title></metadata><manifest>$items</manifest><spine>$spine</spine></package>""",
        )
        bodies.forEachIndexed { i, body ->
            entries["OEBPS/ch${i + 1}.xhtml"] = """<html xmlns="http://www.w3.org/1999/xhtml"><head><title>$i</title></head><body>$body</body></html>"""
        }
        entries.putAll(files)
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            val mimetype = "application/epub+zip".toByteArray()
            zip.putNextEntry(ZipEntry("mimetype").apply {
                method = ZipEntry.STORED
                size = mimetype.size.toLong()
                crc = CRC32().apply { update(mimetype) }.value
            })
            zip.write(mimetype)
            entries.forEach { (path, text) ->
                zip.putNextEntry(ZipEntry(path))
                zip.write(encode(path, text.toByteArray()))
            }
        }
        return out.toByteArray()
    }

    fun entry(epub: ByteArray, path: String): ByteArray = ZipInputStream(epub.inputStream()).use { zip ->
        generateSequence { zip.nextEntry }.first { it.name == path }
        zip.readBytes()
    }

    /** The IDPF font obfuscation with this book's unique identifier. */
    fun obfuscate(bytes: ByteArray): ByteArray {
        val key = MessageDigest.getInstance("SHA-1").digest(UID.toByteArray())
        return ByteArray(bytes.size) { i -> if (i < 1040) (bytes[i].toInt() xor key[i % 20].toInt()).toByte() else bytes[i] }
    }

    fun pdf(pages: Int): ByteArray {
        val kids = (1..pages).joinToString(" ") { "${it + 2} 0 R" }
        val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [$kids] /Count $pages >>") +
            (1..pages).map { "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>" }
        return ("%PDF-1.4\n" + objects.mapIndexed { i, o -> "${i + 1} 0 obj $o endobj\n" }.joinToString("") + "%%EOF\n").toByteArray()
    }
}
