/*
 * Helpers for calling a JSON API over OkHttp: calls run blocking on the IO dispatcher inside a
 * coroutine, awaitJson throws HttpError with the status code and body for non-2xx replies, and
 * encode/decode share one Json setup.
 */
package cloud.bradalin.photos.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

val OCTET_STREAM_MEDIA_TYPE = "application/octet-stream".toMediaType()

val wireJson = Json {
    // Unknown server fields are skipped instead of failing decode, and fields still at their
    // defaults are left out of sent bodies.
    ignoreUnknownKeys = true
    encodeDefaults = false
}

/**
 * execute() blocks, so it runs on the IO pool; the caller must close the returned Response.
 */
suspend fun OkHttpClient.await(request: Request): Response = withContext(Dispatchers.IO) {
    newCall(request).execute()
}

suspend fun OkHttpClient.awaitJson(request: Request): String {
    return await(request).use { response ->
        val body = response.body?.string().orEmpty()
        if (!response.isSuccessful) {
            throw HttpError(response.code, body)
        }
        body
    }
}

inline fun <reified T> decode(body: String): T = wireJson.decodeFromString(body)

inline fun <reified T> encode(value: T): RequestBody {
    return wireJson.encodeToString(value).toRequestBody(JSON_MEDIA_TYPE)
}

fun defaultClient(): OkHttpClient = OkHttpClient.Builder().build()
