/*
 * Stand-in for the reading-system SDK's JavaScript renderer, which would run inside the reader's
 * WebView and is not part of this app. It speaks the native bridge's JSON messages: requests get an
 * answer computed from the publication they name (an EPUB's container, package document and
 * encryption.xml, a PDF's size and pages, the text of a shown document), read through the native
 * side; errors come back as {"type": "error"}. It renders nothing, and it refuses every licence:
 * the engine's configuration is answered with the LICENSE_READING_SESSION_BLOCKED event.
 */
package rendererstandin

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.ByteArrayInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.security.MessageDigest
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import java.util.zip.ZipEntry
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/** The native side of the bridge, as the renderer calls it. */
interface NativeSide {
    fun readDataSource(dataSourceId: Int, start: Long, end: Long): ByteArray

    fun readResource(resourceProviderId: Int, path: String): ByteArray

    /** A notification from the renderer to the native channel named [channel]. */
    fun post(channel: String, message: String)
}

/** The renderer's side of the bridge, as the native channels call it. */
interface JsSide {
    fun request(channel: String, message: String): String

    fun notify(channel: String, message: String)
}

class RendererStandIn(private val native: NativeSide) : JsSide {
    private val mapper = ObjectMapper()
    private val publications = mutableMapOf<Int, (String) -> ByteArray>()
    private var shownDocuments: List<Pair<Int, String>> = emptyList()
    private var nextId = 1

    override fun request(channel: String, message: String): String {
        val node = mapper.readTree(message)
        val answer = mapper.createObjectNode()
        try {
            when (val type = node.path("type").asText()) {
                "LoadEpub" -> {
                    val zip = StandInZip(node["size"].asLong()) { s, e -> native.readDataSource(node["dataSourceId"].asInt(), s, e) }
                    openEpub(answer, zip.entries.map { it.path }, zip::read)
                }
                "LoadEpubWithResourceProvider" -> {
                    val options = node["resourceProviderOptions"]
                    val id = options["id"].asInt()
                    openEpub(answer, options["manifest"].map { it["path"].asText() }) { native.readResource(id, it) }
                }
                "LoadPdf" -> openPdf(answer, node["dataSourceId"].asInt(), node["size"].asLong())
                "FetchZipArchiveInformation" -> {
                    val zip = StandInZip(node["size"].asLong()) { s, e -> native.readDataSource(node["id"].asInt(), s, e) }
                    answer.set<JsonNode>("zipArchiveInformation", zip.information())
                }
                "FetchTextContent" -> answer.put("text", textContent(node))
                "CreateSyncMediaTimeline" -> {
                    if (node["publicationId"].asInt() !in publications) throw IllegalArgumentException("publication is not loaded")
                    answer.put("timelineId", nextId++)
                }
                else -> throw IllegalArgumentException("unknown request '$type' on $channel")
            }
        } catch (e: Exception) {
            return mapper.writeValueAsString(
                mapper.createObjectNode().put("type", "error").put("errorType", e.javaClass.simpleName).put("message", e.message ?: e.toString())
            )
        }
        answer.put("type", node["type"].asText() + "Response")
        return mapper.writeValueAsString(answer)
    }

    override fun notify(channel: String, message: String) {
        val node = mapper.readTree(message)
        when (node.path("type").asText()) {
            "Configuration" -> native.post(channel, """{"type":"LICENSE_READING_SESSION_BLOCKED"}""")
            "UnloadPublication" -> publications.remove(node["publicationId"].asInt())
            "SetReaderDocuments" -> shownDocuments = node["documents"].map { it["publicationId"].asInt() to it["path"].asText() }
        }
    }

    private fun openEpub(answer: ObjectNode, paths: List<String>, read: (String) -> ByteArray) {
        val container = xml(read("META-INF/container.xml"))
        val opfPath = (container.getElementsByTagNameNS("*", "rootfile").item(0) as? Element)?.getAttribute("full-path")
            ?: throw IOException("META-INF/container.xml names no package document")
        val opf = xml(read(opfPath))
        val base = opfPath.substringBeforeLast('/', "").let { if (it.isEmpty()) it else "$it/" }
        val hrefs = elements(opf, "item").associate { it.getAttribute("id") to base + it.getAttribute("href") }
        val idRef = opf.documentElement.getAttribute("unique-identifier")
        val identifier = elements(opf, "identifier").firstOrNull { it.getAttribute("id") == idRef }?.textContent?.trim()

        val id = nextId++
        publications[id] = read
        answer.put("publicationId", id)
        answer.putObject("readerPublication").putArray("documents").apply {
            elements(opf, "itemref").forEach { add(hrefs[it.getAttribute("idref")]) }
        }
        val metadata = answer.putObject("publication").putObject("metadata")
        metadata.put("title", elements(opf, "title").firstOrNull()?.textContent?.trim())
        identifier?.let { metadata.putObject("uniqueIdentifier").putObject("content").put("value", it) }
        val entries = answer.putArray("xmlEncryptionEntries")
        if ("META-INF/encryption.xml" in paths) {
            elements(xml(read("META-INF/encryption.xml")), "EncryptedData").forEach { data ->
                entries.addObject()
                    .put("path", elements(data, "CipherReference").first().getAttribute("URI"))
                    .put("algorithm", elements(data, "EncryptionMethod").first().getAttribute("Algorithm"))
            }
        }
    }

    private fun openPdf(answer: ObjectNode, dataSourceId: Int, size: Long) {
        val text = String(native.readDataSource(dataSourceId, 0, size), Charsets.ISO_8859_1)
        if (!text.startsWith("%PDF-")) throw IOException("not a PDF document")
        val pages = Regex("/Type\\s*/Page(?![a-zA-Z])").findAll(text).count()
        val id = nextId++
        publications[id] = { throw IOException("a PDF page has no text content here") }
        answer.put("publicationId", id)
        answer.putObject("readerPublication").putArray("documents").apply { (1..pages).forEach { add("page/$it") } }
        answer.putObject("publication").put("size", size)
    }

    /** The paragraph at the locator's "#char=N" offset, or as many characters after or before it as asked. */
    private fun textContent(node: JsonNode): String {
        val (publicationId, path) = shownDocuments.getOrNull(node["position"].asInt()) ?: throw IllegalArgumentException("no document at that position")
        val read = publications[publicationId] ?: throw IllegalArgumentException("publication is not loaded")
        val body = String(read(path), Charsets.UTF_8).substringAfter("<body").substringAfter('>').substringBefore("</body>")
        val text = body.replace(Regex("</(p|div|h[1-6]|li)>|<br\\s*/?>"), "\n").replace(Regex("<[^>]*>"), "")
        val offset = Regex("#char=(\\d+)").find(node["locator"].asText())?.groupValues?.get(1)?.toInt()?.coerceAtMost(text.length) ?: 0
        val length = node.path("length").asInt()
        return when (node["direction"].asText()) {
            "AFTER" -> text.substring(offset, minOf(text.length, offset + length))
            "BEFORE" -> text.substring(maxOf(0, offset - length), offset)
            else -> text.substring(text.lastIndexOf('\n', offset - 1) + 1).substringBefore('\n')
        }
    }

    private fun xml(bytes: ByteArray) = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
        .newDocumentBuilder().parse(ByteArrayInputStream(bytes))

    private fun elements(parent: org.w3c.dom.Node, name: String): List<Element> {
        val list = if (parent is Element) parent.getElementsByTagNameNS("*", name) else (parent as org.w3c.dom.Document).getElementsByTagNameNS("*", name)
        return (0 until list.length).map { list.item(it) as Element }
    }
}

/** A zip archive read from its central directory through ranged reads. */
private class StandInZip(size: Long, private val readRange: (Long, Long) -> ByteArray) {
    class Entry(val path: String, val method: Int, val compressedSize: Long, val size: Long, val dataStart: Long)

    private val directoryStart: Long
    private val directory: ByteArray
    val entries: List<Entry>

    init {
        val tailStart = maxOf(0L, size - 65_557)
        val tail = readRange(tailStart, size)
        val end = (tail.size - 22 downTo 0).firstOrNull { int(tail, it, 4) == 0x06054b50L } ?: throw IOException("not a zip archive")
        directoryStart = int(tail, end + 16, 4)
        directory = readRange(directoryStart, directoryStart + int(tail, end + 12, 4))
        var p = 0
        entries = (0 until int(tail, end + 10, 2)).map {
            if (int(directory, p, 4) != 0x02014b50L) throw IOException("broken zip central directory")
            val nameLength = int(directory, p + 28, 2).toInt()
            val offset = int(directory, p + 42, 4)
            val local = readRange(offset, offset + 30)
            Entry(
                String(directory, p + 46, nameLength, Charsets.UTF_8), int(directory, p + 10, 2).toInt(),
                int(directory, p + 20, 4), int(directory, p + 24, 4), offset + 30 + int(local, 26, 2) + int(local, 28, 2)
            ).also { p += 46 + nameLength + int(directory, p + 30, 2).toInt() + int(directory, p + 32, 2).toInt() }
        }.filterNot { it.path.endsWith("/") }
    }

    fun read(path: String): ByteArray {
        val entry = entries.find { it.path == path } ?: throw FileNotFoundException(path)
        val raw = readRange(entry.dataStart, entry.dataStart + entry.compressedSize)
        return if (entry.method == ZipEntry.DEFLATED) InflaterInputStream(ByteArrayInputStream(raw + 0), Inflater(true)).readBytes() else raw
    }

    /** One data chunk per entry and a last one, the central directory, whose SHA-1 signs the archive. */
    fun information(): ObjectNode {
        val info = ObjectMapper().createObjectNode()
        val chunks = info.putArray("dataChunkDescriptors")
        val zipEntries = info.putArray("zipEntries")
        entries.forEachIndexed { index, entry ->
            chunks.addObject().put("start", entry.dataStart).put("end", entry.dataStart + entry.compressedSize)
            zipEntries.addObject().put("path", entry.path).put("compressionMethod", entry.method)
                .put("uncompressedSize", entry.size).put("startChunkIndex", index).put("numChunks", 1)
        }
        chunks.addObject().put("start", directoryStart).put("end", directoryStart + directory.size)
        info.putObject("signature")
            .put("sha1Hash", MessageDigest.getInstance("SHA-1").digest(directory).joinToString("") { "%02x".format(it) })
            .put("dataChunkIndex", entries.size)
            .putObject("rangeWithinDataChunk").put("start", 0).put("end", directory.size)
        return info
    }

    private fun int(bytes: ByteArray, at: Int, length: Int): Long =
        (0 until length).fold(0L) { value, i -> value or ((bytes[at + i].toLong() and 0xff) shl (8 * i)) }
}
