/*
 * Exposes the account server's HTTP endpoints as suspend functions: registration, login, token
 * refresh and logout, profile, recovery, master-key envelope and device enrollment. Each method
 * builds an OkHttp request with one of three private builders, which join the path onto baseUrl
 * and can attach a bearer Authorization header. The body is encoded with wireJson and sent through
 * awaitJson or await, and the response string is decoded with the matching serializer. The class
 * keeps no state beyond the base URL and client, so the order of the start and finish calls is
 * left to callers. Two getters turn a 404 into null, and the envelope upload turns 404 or 405 into
 * false.
 */
package cloud.bradalin.photos.network

import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.serialization.builtins.nullable
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class AccountApi(
    private val baseUrl: String,
    private val client: OkHttpClient = defaultClient(),
) {
    /**
     * trimEnd strips every trailing slash from baseUrl before appending a path that starts with
     * '/', so a base of "api//" with "/v1/me" gives "api/v1/me" rather than a doubled slash.
     */
    private fun url(path: String): String = baseUrl.trimEnd('/') + path

    private fun postJson(
        path: String,
        body: RequestBody,
        extraHeaders: Map<String, String> = emptyMap(),
    ): Request {
        val builder = Request.Builder()
            .url(url(path))
            .post(body)
        // header() replaces any earlier value with the same name. This map is how device
        // enrollment and approval carry the bearer token, since postJson has no token parameter,
        // and how login finish sends X-Device-Name.
        for ((k, v) in extraHeaders) {
            builder.header(k, v)
        }
        return builder.build()
    }

    /**
     * The token is required here and always sent as a bearer Authorization header, so both PUT
     * endpoints in this class are authenticated.
     */
    private fun putJson(
        path: String,
        body: RequestBody,
        accessToken: String,
    ): Request {
        return Request.Builder()
            .url(url(path))
            .put(body)
            .header("Authorization", "Bearer $accessToken")
            .build()
    }

    /**
     * When token is null, no Authorization header is added; every caller in this class passes one.
     */
    private fun get(path: String, token: String? = null): Request {
        val builder = Request.Builder().url(url(path)).get()
        if (token != null) builder.header("Authorization", "Bearer $token")
        return builder.build()
    }

    suspend fun registerStart(username: String, message: String): RegisterStartResponse {
        val req = postJson(
            "/v1/register/start",
            wireJson.encodeToString(RegisterStartRequest.serializer(), RegisterStartRequest(username, message))
                .toRequestBody(JSON_MEDIA_TYPE),
        )
        val resp = client.awaitJson(req)
        return wireJson.decodeFromString(RegisterStartResponse.serializer(), resp)
    }

    suspend fun registerFinish(username: String, message: String): RegisterFinishResponse {
        val req = postJson(
            "/v1/register/finish",
            wireJson.encodeToString(RegisterFinishRequest.serializer(), RegisterFinishRequest(username, message))
                .toRequestBody(JSON_MEDIA_TYPE),
        )
        val resp = client.awaitJson(req)
        return wireJson.decodeFromString(RegisterFinishResponse.serializer(), resp)
    }

    suspend fun loginStart(username: String, message: String): LoginStartResponse {
        val req = postJson(
            "/v1/login/start",
            wireJson.encodeToString(LoginStartRequest.serializer(), LoginStartRequest(username, message))
                .toRequestBody(JSON_MEDIA_TYPE),
        )
        val resp = client.awaitJson(req)
        return wireJson.decodeFromString(LoginStartResponse.serializer(), resp)
    }

    /**
     * Unlike the other finish call, this one is keyed by loginId rather than username. deviceName
     * travels only in the X-Device-Name header, not in the JSON body.
     */
    suspend fun loginFinish(loginId: String, message: String, deviceName: String): LoginFinishResponse {
        val req = postJson(
            "/v1/login/finish",
            wireJson.encodeToString(LoginFinishRequest.serializer(), LoginFinishRequest(loginId, message))
                .toRequestBody(JSON_MEDIA_TYPE),
            mapOf("X-Device-Name" to deviceName),
        )
        val resp = client.awaitJson(req)
        return wireJson.decodeFromString(LoginFinishResponse.serializer(), resp)
    }

    suspend fun refresh(refreshToken: String): SessionTokens {
        val req = postJson(
            "/v1/token/refresh",
            wireJson.encodeToString(RefreshRequest.serializer(), RefreshRequest(refreshToken))
                .toRequestBody(JSON_MEDIA_TYPE),
        )
        val resp = client.awaitJson(req)
        return wireJson.decodeFromString(SessionTokens.serializer(), resp)
    }

    /**
     * The response string from awaitJson is discarded, and nothing is decoded; the function simply
     * returns once the call completes.
     */
    suspend fun logout(refreshToken: String) {
        client.awaitJson(
            postJson(
                "/v1/logout",
                wireJson.encodeToString(LogoutRequest.serializer(), LogoutRequest(refreshToken))
                    .toRequestBody(JSON_MEDIA_TYPE),
            ),
        )
    }

    suspend fun me(accessToken: String): MeResponse {
        val resp = client.awaitJson(get("/v1/me", accessToken))
        return wireJson.decodeFromString(MeResponse.serializer(), resp)
    }

    suspend fun putRecoveryEnrollment(
        accessToken: String,
        request: RecoveryEnrollmentRequest,
    ): RecoveryEnrollmentResponse {
        val resp = client.awaitJson(
            putJson(
                "/v1/recovery/enrollment",
                wireJson.encodeToString(RecoveryEnrollmentRequest.serializer(), request)
                    .toRequestBody(JSON_MEDIA_TYPE),
                accessToken,
            ),
        )
        return wireJson.decodeFromString(RecoveryEnrollmentResponse.serializer(), resp)
    }

    suspend fun recoveryStart(username: String, message: String): RecoveryStartResponse {
        val req = postJson(
            "/v1/recovery/start",
            wireJson.encodeToString(RecoveryStartRequest.serializer(), RecoveryStartRequest(username, message))
                .toRequestBody(JSON_MEDIA_TYPE),
        )
        val resp = client.awaitJson(req)
        return wireJson.decodeFromString(RecoveryStartResponse.serializer(), resp)
    }

    /**
     * Upload the wrapped master key. Returns false when the server answers
     * 404 or 405, so callers can quietly skip it.
     */
    suspend fun putMasterKeyEnvelope(
        accessToken: String,
        request: MasterKeyEnvelopeRequest,
    ): Boolean {
        val req = putJson(
            "/v1/keys/master",
            wireJson.encodeToString(MasterKeyEnvelopeRequest.serializer(), request)
                .toRequestBody(JSON_MEDIA_TYPE),
            accessToken,
        )
        // use closes the response on every path, including the early return of false and the
        // throw. The body is read before any status check so that HttpError carries the server's
        // text. 404 and 405 are tested before isSuccessful, so they yield false instead of an
        // exception.
        client.await(req).use { resp ->
            val body = resp.body?.string().orEmpty()
            if (resp.code == 404 || resp.code == 405) return false
            if (!resp.isSuccessful) throw HttpError(resp.code, body)
        }
        return true
    }

    /**
     * Decoding with the nullable serializer means a JSON null body also yields null. Callers
     * therefore get null both for a server null and for an HttpError with status 404, while any
     * other HttpError is rethrown.
     */
    suspend fun getMasterKeyEnvelope(accessToken: String): MasterKeyEnvelopeResponse? = try {
        val raw = client.awaitJson(get("/v1/keys/master", accessToken))
        wireJson.decodeFromString(MasterKeyEnvelopeResponse.serializer().nullable, raw)
    } catch (e: HttpError) {
        if (e.status == 404) null else throw e
    }

    suspend fun enrollDevice(
        accessToken: String,
        request: DeviceEnrollRequest,
    ): DeviceEnrollResponse {
        val resp = client.awaitJson(
            postJson(
                "/v1/devices/enroll",
                wireJson.encodeToString(DeviceEnrollRequest.serializer(), request)
                    .toRequestBody(JSON_MEDIA_TYPE),
                mapOf("Authorization" to "Bearer $accessToken"),
            ),
        )
        return wireJson.decodeFromString(DeviceEnrollResponse.serializer(), resp)
    }

    suspend fun approveDevice(
        accessToken: String,
        enrollmentId: String,
        request: DeviceApproveRequest,
    ): DeviceApproveResponse {
        // The enrollment id is encoded before being placed in the path, so an id of "a/b" becomes
        // "a%2Fb" and stays a single path segment.
        val path = "/v1/devices/enroll/${encodePathSegment(enrollmentId)}/approve"
        val resp = client.awaitJson(
            postJson(
                path,
                wireJson.encodeToString(DeviceApproveRequest.serializer(), request)
                    .toRequestBody(JSON_MEDIA_TYPE),
                mapOf("Authorization" to "Bearer $accessToken"),
            ),
        )
        return wireJson.decodeFromString(DeviceApproveResponse.serializer(), resp)
    }

    suspend fun getDeviceEnrollment(
        accessToken: String,
        enrollmentId: String,
    ): DeviceEnrollmentInfoResponse? = try {
        // Null handling matches getMasterKeyEnvelope: a 404 HttpError or a JSON null body gives
        // null, and other HttpError statuses propagate.
        val raw = client.awaitJson(get("/v1/devices/enroll/${encodePathSegment(enrollmentId)}", accessToken))
        wireJson.decodeFromString(DeviceEnrollmentInfoResponse.serializer().nullable, raw)
    } catch (e: HttpError) {
        if (e.status == 404) null else throw e
    }

    /**
     * URLEncoder applies form encoding with the UTF-8 charset name, escaping reserved characters
     * such as '/', '?' and '#' so they cannot split or end the path.
     */
    private fun encodePathSegment(value: String): String =
        URLEncoder.encode(value, StandardCharsets.UTF_8.name())
}
