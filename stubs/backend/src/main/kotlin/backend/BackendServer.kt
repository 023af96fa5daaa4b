/*
 * Stand-in for the maker's backend, which can't be had here: an HTTP server on loopback that keeps
 * its state in memory, seeded from backend/data.json (accounts, catalogue, popups, pages). It
 * answers the SDK's API under /api, the marketplaces' web pages under /web/<marketplace>/, the
 * downloads under /media/download/<catalogId>/<chapterId> and the samples under
 * /media/sample/<catalogId>/<sampleAudio>. Start it alone with its main().
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class BackendServer private constructor(private val server: HttpServer) {

    /** An error the backend answers with: the HTTP status and the message for the customer. */
    private class Refusal(val status: Int, message: String) : Exception(message)

    private val data = Json.parseToJsonElement(
        BackendServer::class.java.getResource("/backend/data.json")!!.readText()
    ).jsonObject
    private val accounts = data.getValue("accounts").jsonArray.map { it.jsonObject.toMutableMap() }.toMutableList()
    private val products = data.getValue("products").jsonArray.associateBy { it.jsonObject.getValue("catalogId").jsonPrimitive.long }
    private val tokens = ConcurrentHashMap<String, Long>()
    private val smsCodes = ConcurrentHashMap<String, String>()
    private val lists = ConcurrentHashMap<String, MutableSet<Long>>()
    private val random = SecureRandom()

    /** Push tokens as registered, each with its customer id (0 without a customer). */
    val pushTokens = ConcurrentHashMap<String, Long>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /** The sign-in code "sent" to a phone (no SMS leaves this machine). */
    fun smsCode(ddd: String, phone: String): String? = smsCodes[ddd + phone]

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        try {
            when {
                path.startsWith("/api/") -> {
                    val body = exchange.requestBody.readBytes().decodeToString()
                    val input = if (body.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(body).jsonObject
                    respond(exchange, 200, "application/json", ok(api(exchange, path.removePrefix("/api"), input)).toString().encodeToByteArray())
                }
                path.startsWith("/web/") -> respond(exchange, 200, "text/html", page(path.removePrefix("/web/")).encodeToByteArray())
                path.startsWith("/media/download/") -> respond(exchange, 200, "application/octet-stream", download(path.removePrefix("/media/download/")))
                path.startsWith("/media/sample/") -> respond(exchange, 200, "application/octet-stream", sample(path.removePrefix("/media/sample/")))
                else -> throw Refusal(404, "Não encontrado.")
            }
        } catch (refusal: Refusal) {
            val answer = if (path.startsWith("/api/")) failure(refusal.message!!).toString() else "<html><body><h1>${refusal.message}</h1></body></html>"
            respond(exchange, refusal.status, if (path.startsWith("/api/")) "application/json" else "text/html", answer.encodeToByteArray())
        }
    }

    private fun api(exchange: HttpExchange, path: String, input: JsonObject): JsonObject {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val segments = path.trim('/').split("/")
        return when {
            path == "/login" -> signIn(accounts.firstOrNull {
                it.string("email").equals(input.string("username"), ignoreCase = true) && it.string("passwordSha256") == sha256(input.string("password"))
            } ?: throw Refusal(401, "E-mail ou senha inválidos."))
            path == "/login/google" -> signIn(accountBy("googleToken", input.string("token")) ?: throw Refusal(401, "Conta Google não encontrada."))
            path == "/login/facebook" -> signIn(accountBy("facebookToken", input.string("token")) ?: throw Refusal(401, "Conta do Facebook não encontrada."))
            path == "/login/sms" -> {
                val phone = input.string("ddd") + input.string("phone")
                accountBy("phone", phone) ?: throw Refusal(404, "Telefone não cadastrado.")
                smsCodes[phone] = (100000 + random.nextInt(900000)).toString()
                buildJsonObject { put("message", "Código enviado.") }
            }
            path == "/login/sms/validate" -> {
                val phone = input.string("ddd") + input.string("phone")
                if (smsCodes[phone] == null || smsCodes[phone] != input.string("pin")) throw Refusal(401, "Código inválido.")
                smsCodes.remove(phone)
                signIn(accountBy("phone", phone)!!)
            }
            path == "/signup" -> signIn(signUp(input))
            path == "/facebook/scope" -> buildJsonObject { put("scope", data.getValue("facebookScope")) }
            path == "/customer" -> buildJsonObject { put("customer", customer(account(exchange))) }
            path == "/customer/email" -> {
                val account = account(exchange)
                val email = input.string("email").trim()
                if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) throw Refusal(400, "E-mail inválido.")
                if (accounts.any { it !== account && it.string("email").equals(email, ignoreCase = true) }) throw Refusal(409, "E-mail já cadastrado.")
                account["email"] = JsonPrimitive(email)
                buildJsonObject { put("customer", customer(account)) }
            }
            path == "/logout" -> {
                tokens.remove(token(exchange))
                JsonObject(emptyMap())
            }
            path == "/licenses" -> {
                val types = query["types"].orEmpty().split(",")
                val start = query["start"]?.toInt() ?: 0
                val count = query["count"]?.toInt() ?: 50
                val licenses = licenses(account(exchange)).filter { it.string("type") in types }
                buildJsonObject {
                    put("licenses", JsonArray(licenses.drop(start).take(count).map { license ->
                        val catalogId = license.getValue("catalogId").jsonPrimitive.long
                        buildJsonObject {
                            put("type", license.string("type"))
                            put("product", if (query["products"] == "false") buildJsonObject { put("catalogId", catalogId) } else product(catalogId))
                        }
                    }))
                }
            }
            path == "/mylist" -> {
                val list = lists["${account(exchange).long("customerId")}:${query["listId"]}"].orEmpty()
                buildJsonObject { put("products", JsonArray(list.map { product(it) })) }
            }
                        path == "/mylist/add" || path == "/mylist/remove" -> {
                val account = account(exchange)
                val catalogId = input.getValue("catalogId").jsonPrimitive.long
                val product = product(catalogId)
                val list = lists.getOrPut("${account.long("customerId")}:${input.getValue("listId").jsonPrimitive.long}") { ConcurrentHashMap.newKeySet() }
                if (path.endsWith("add")) list.add(catalogId) else list.remove(catalogId)
                buildJsonObject { put("product", product) }
            }
            segments.size == 2 && segments[0] == "products" -> buildJsonObject {
                put("product", product(segments[1].toLong()))
                put("chapters", products.getValue(segments[1].toLong()).jsonObject["chapters"] ?: JsonArray(emptyList()))
            }
            segments.size == 3 && segments[0] == "products" && segments[2] == "info" -> buildJsonObject {
                put("info", products[segments[1].toLong()]?.jsonObject?.get("info") ?: throw Refusal(404, "Sem informações."))
            }
            segments.size == 3 && segments[0] == "series" -> buildJsonObject {
                put("products", JsonArray(products.values.filter { it.jsonObject.long("serieId") == segments[1].toLong() }
                    .map { product(it.jsonObject.long("catalogId")) }))
            }
            path == "/popup" -> {
                val popup = data.getValue("popups").jsonArray.map { it.jsonObject }.firstOrNull { it.string("type") == query["type"] }
                    ?: throw Refusal(404, "Popup não encontrado.")
                val marketplace = tokens[token(exchange)]?.let { id -> accounts.first { it.long("customerId") == id }.string("marketplaceId") } ?: "br"
                buildJsonObject {
                    put("url", "$url/web/$marketplace/${popup.string("path")}")
                    put("method", popup.string("method"))
                    put("postData", popup["postData"] ?: JsonNull)
                }
            }
            path == "/push/token" -> {
                pushTokens[input.string("pushToken")] = tokens[input.string("customerToken")] ?: 0L
                JsonObject(emptyMap())
            }
            else -> throw Refusal(404, "Não encontrado.")
        }
    }

    private fun signUp(input: JsonObject): MutableMap<String, JsonElement> {
        val email = input.string("email").trim()
        when {
            !(input["acceptance"]?.jsonPrimitive?.boolean ?: false) -> throw Refusal(400, "É preciso aceitar os termos de uso e a política de privacidade.")
            input.string("nickname").isBlank() -> throw Refusal(400, "Informe o seu apelido.")
            !email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) -> throw Refusal(400, "E-mail inválido.")
            input.string("password").length < 6 -> throw Refusal(400, "A senha precisa ter ao menos 6 caracteres.")
            input.string("password") != input.string("passwordConfirm") -> throw Refusal(400, "As senhas não conferem.")
            accounts.any { it.string("email").equals(email, ignoreCase = true) } -> throw Refusal(409, "E-mail já cadastrado.")
        }
        val account = mutableMapOf<String, JsonElement>(
            "customerId" to JsonPrimitive(accounts.maxOf { it.long("customerId") } + 1),
            "name" to JsonPrimitive(input.string("nickname")),
            "nickname" to JsonPrimitive(input.string("nickname")),
            "email" to JsonPrimitive(email),
            "passwordSha256" to JsonPrimitive(sha256(input.string("password"))),
            "marketplace" to JsonPrimitive("Brasil"),
            "marketplaceId" to JsonPrimitive("br"),
        )
        accounts.add(account)
        return account
    }

    private fun signIn(account: Map<String, JsonElement>): JsonObject {
        val token = UUID.randomUUID().toString()
        tokens[token] = account.long("customerId")
        return buildJsonObject { put("token", token); put("customer", customer(account)) }
    }

    private fun customer(account: Map<String, JsonElement>) = buildJsonObject {
        for (key in listOf("customerId", "name", "nickname", "email", "facebookId", "marketplace", "marketplaceId", "subscription",
            "subscriptionCaption", "hasPlanChange", "bundleDigitalLicenses")) account[key]?.let { put(key, it) }
        val licensed = licenses(account).map { it.long("catalogId") }.distinct()
        put("hasLicenses", licensed.isNotEmpty())
        put("licensedCatalogIds", JsonArray(licensed.map { JsonPrimitive(it) }))
    }

    private fun licenses(account: Map<String, JsonElement>) = account["licenses"]?.jsonArray?.map { it.jsonObject }.orEmpty()

    /** A catalogue product as the API answers it: without its chapters and texts. */
    private fun product(catalogId: Long): JsonObject =
        JsonObject(products[catalogId]?.jsonObject?.filterKeys { it != "chapters" && it != "info" } ?: throw Refusal(404, "Produto não encontrado."))

    private fun accountBy(key: String, value: String) = accounts.firstOrNull { it[key] != null && it.string(key) == value }

    private fun token(exchange: HttpExchange) = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ").orEmpty()

    private fun account(exchange: HttpExchange): MutableMap<String, JsonElement> =
        tokens[token(exchange)]?.let { id -> accounts.first { it.long("customerId") == id } }
            ?: throw Refusal(401, "Sessão expirada. Entre novamente.")

    private fun page(path: String): String {
        val marketplace = path.substringBefore("/")
        val title = data.getValue("pages").jsonObject[path.substringAfter("/", "")]?.jsonPrimitive?.content
            ?: throw Refusal(404, "Página não encontrada.")
        // Popup pages talk to the app through its JavaScript bridge.
        val bridge = if (path.contains("/popup/")) "<button onclick=\"Android.close()\">OK</button>" else ""
        // The subscription page offers each plan in the store, and the voucher, through the bridge.
        val choices = if (path.substringAfter("/") != "subscription") "" else data.getValue("plans").jsonArray.joinToString("") {
            "<button onclick=\"Android.goToSubscriptionByMethod('google-iab', '{&quot;billingCode&quot;: &quot;${it.jsonObject.string("billingCode")}&quot;}')\">" +
                "Google Play: ${it.jsonObject.string("name")}</button>"
        } + "<button onclick=\"Android.goToSubscriptionByMethod('voucher', null)\">Voucher</button>"
        return "<html><head><title>$title</title></head><body><h1>$title</h1><p>$marketplace</p>$bridge$choices</body></html>"
    }

    /** A chapter's media file: its size in bytes, from the chapter's own data. */
    private fun download(path: String): ByteArray {
        val (catalogId, chapterId) = path.split("/").map { it.toLong() }
        val chapter = products[catalogId]?.jsonObject?.get("chapters")?.jsonArray?.map { it.jsonObject }
            ?.firstOrNull { it.long("chapterId") == chapterId } ?: throw Refusal(404, "Arquivo não encontrado.")
        return seeded("$catalogId/$chapterId ${chapter.string("title")}\n", chapter.long("size").toInt())
    }

    /** A product's sample, under the name its data gives. */
    private fun sample(path: String): ByteArray {
        val catalogId = path.substringBefore("/").toLong()
        val name = path.substringAfter("/")
        if (name.isEmpty() || products[catalogId]?.jsonObject?.string("sampleAudio") != name) throw Refusal(404, "Arquivo não encontrado.")
        return seeded("$catalogId/sample $name\n", SAMPLE_SIZE)
    }

    /** A media file's bytes: its seed text, repeated to its size. */
    private fun seeded(text: String, size: Int): ByteArray {
        val seed = text.encodeToByteArray()
        return ByteArray(size) { seed[it % seed.size] }
    }

    private fun respond(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun ok(answer: JsonObject) = JsonObject(answer + ("response" to buildJsonObject {
        put("success", true); put("message", answer["message"]?.jsonPrimitive?.content ?: "")
    }))

    private fun failure(message: String) = buildJsonObject {
        put("response", buildJsonObject { put("success", false); put("message", message) })
    }

    private fun Map<String, JsonElement>.string(key: String) = (this[key] as? JsonPrimitive)?.content.orEmpty()

    private fun Map<String, JsonElement>.long(key: String) = (this[key] as? JsonPrimitive)?.long ?: 0L

    private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.encodeToByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        private const val SAMPLE_SIZE = 1024

        /** Starts the server on loopback, on [port] (0: a free port). */
        fun start(port: Int = 0): BackendServer {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            return BackendServer(server).also { backend ->
                server.createContext("/") { backend.handle(it) }
                server.start()
            }
        }
    }
}

fun main(args: Array<String>) {
    val server = BackendServer.start(args.firstOrNull()?.toInt() ?: 8080)
    println("Backend stand-in on ${server.url} (Ctrl+C stops it)")
}
