/*
 * Builds each request from the server setting plus /api and the path, sends the optional JSON
 * body, and decodes the answer with the caller's serializer. Any exception, from connecting to
 * decoding, is logged and becomes the caller's failed result with a connection-error response.
 */
package com.brisatia.systemservice

import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Response
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.Settings
import com.brisatia.util.Logger
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer
import java.net.HttpURLConnection
import java.net.URL

/**
 * JSON over HTTP to the backend's API, with the signed-in customer's token. Every answer, a
 * refusal too, is an object of the result type; a failed connection gives [failed].
 */
internal object Api {
    /**
     * The reified T lets the serializer be found from the result type, e.g.
     * Api.get<ResponseResult>.
     */
    inline fun <reified T> get(path: String, noinline failed: (Response) -> T): T = call("GET", path, null, serializer(), failed)

    inline fun <reified T> post(path: String, body: JsonObject, noinline failed: (Response) -> T): T = call("POST", path, body, serializer(), failed)

    fun <T> call(method: String, path: String, body: JsonObject?, serializer: KSerializer<T>, failed: (Response) -> T): T = try {
        val connection = URL(Settings.get("brisatia.server.url") + "/api" + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.connectTimeout = 15_000
        connection.readTimeout = 30_000
        // No Authorization header is sent while signed out.
        CustomerHelper.token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        // Status 400 and above reads errorStream, so an error answer is still decoded as T rather
        // than thrown.
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        ApplicationCore.json.decodeFromString(serializer, stream.bufferedReader().use { it.readText() })
    } catch (e: Exception) {
        Logger.e("[Api : $method $path] ${e.message}")
        failed(Response(false, Response.CONNECTION_ERROR))
    }
}
