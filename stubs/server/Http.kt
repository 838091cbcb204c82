// Part of the stand-in servers (see StubServers.kt): the request and reply helpers both stand-ins share.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.net.URLDecoder

/** Ends a request with [status] and a JSON body {"detail": detail}. */
class HttpStatusException(val status: Int, val detail: String) : Exception(detail)

/** What a handler answers. */
class Reply(val status: Int, val body: ByteArray, val contentType: String = "application/json")

fun jsonReply(element: JsonElement, status: Int = 200) = Reply(status, element.toString().toByteArray())

/** One request: method, path (below its context, e.g. without /photos), query, body. */
class Call(val exchange: HttpExchange) {
    val method: String = exchange.requestMethod
    val path: String = exchange.requestURI.path.removePrefix(exchange.httpContext.path.trimEnd('/'))
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&')
        .filter { it.isNotEmpty() }
        .associate { part ->
            val (k, v) = (part.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
        }
    val body: ByteArray by lazy { exchange.requestBody.readBytes() }

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    /** The request body as a JSON object; 422 when it is not one. */
    fun json(): JsonObject = try {
        Json.parseToJsonElement(body.decodeToString()).jsonObject
    } catch (e: Exception) {
        throw HttpStatusException(422, "request body must be a JSON object")
    }

    /** The bearer token of the Authorization header, or null. */
    fun bearer(): String? = header("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()

    /** This server's own base URL as the client reached it. */
    fun origin(): String = "http://${header("Host") ?: "127.0.0.1:${exchange.localAddress.port}"}"
}

/** Adapts a handler, turning [HttpStatusException] (and any other failure) into a JSON "detail" reply. */
fun route(handler: (Call) -> Reply): HttpHandler = HttpHandler { exchange ->
    val reply = try {
        handler(Call(exchange))
    } catch (e: HttpStatusException) {
        jsonReply(buildJsonObject { put("detail", e.detail) }, e.status)
    } catch (e: Exception) {
        jsonReply(buildJsonObject { put("detail", e.toString()) }, 500)
    }
    exchange.responseHeaders.add("Content-Type", reply.contentType)
    if (reply.status == 204 || reply.body.isEmpty()) {
        exchange.sendResponseHeaders(reply.status, -1)
    } else {
        exchange.sendResponseHeaders(reply.status, reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }
    exchange.close()
}
