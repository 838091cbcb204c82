// Stand-in for the account service (see StubServers.kt): OPAQUE registration and login, tokens, recovery, the master-key envelope and device enrollment in memory.
package stubs.server

import com.sun.jna.Library
import com.sun.jna.Native
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64

/**
 * The routes of network/AccountApi.kt. The OPAQUE server side is stubs/native/opaque_server.c
 * (through JNA): one server key pair and OPRF seed per process; a user's OPRF key is derived from
 * the seed and the username. Access tokens last [ACCESS_TTL] seconds, device enrollments
 * [ENROLLMENT_TTL] seconds.
 */
class AccountStub {
    private interface OpaqueServer : Library {
        fun opaque_server_keypair(sk: ByteArray, pk: ByteArray): Int
        fun opaque_server_register(request: ByteArray, credId: ByteArray, credLen: Int, oprfSeed: ByteArray,
                                   serverPk: ByteArray, response: ByteArray): Int
        fun opaque_server_login(ke1: ByteArray, record: ByteArray, credId: ByteArray, credLen: Int, oprfSeed: ByteArray,
                                serverSk: ByteArray, serverPk: ByteArray, ke2: ByteArray, expectedClientMac: ByteArray,
                                sessionKey: ByteArray): Int
    }

    private class Account(val id: String, val username: String, val record: ByteArray) {
        var recovery: JsonObject? = null
        var masterKey: JsonObject? = null
    }
    private class Login(val account: Account, val expectedClientMac: ByteArray)
    private class DeviceSession(val account: Account, val deviceId: String, val accessToken: String,
                                val refreshToken: String, val expiresAt: Long)
    private class Enrollment(val id: String, val account: Account, val enrollerDeviceId: String,
                             val devicePublicKey: String, val keyVersion: Int, val expiresAt: Long) {
        var status = "pending"
        var envelope: String? = null
        var delivered = false
    }

    private val opaque: OpaqueServer = Native.load("opaque_server", OpaqueServer::class.java)
    private val random = SecureRandom()
    private val oprfSeed = bytes(64)
    private val serverSk = ByteArray(32)
    private val serverPk = ByteArray(32)
    private val accounts = HashMap<String, Account>()
    private val logins = HashMap<String, Login>()
    private val fakeRecords = HashMap<String, ByteArray>()
    private val byAccess = HashMap<String, DeviceSession>()
    private val byRefresh = HashMap<String, DeviceSession>()
    private val enrollments = HashMap<String, Enrollment>()

    init {
        check(opaque.opaque_server_keypair(serverSk, serverPk) == 0)
    }

    /** The account an unexpired access token belongs to, or null. */
    @Synchronized
    fun accountIdFor(accessToken: String): String? = sessionFor(accessToken)?.account?.id

    @Synchronized
    fun handle(call: Call): Reply {
        val p = call.path
        return when {
            call.method == "POST" && p == "/v1/register/start" -> registerStart(call.json())
            call.method == "POST" && p == "/v1/register/finish" -> registerFinish(call.json())
            call.method == "POST" && p == "/v1/login/start" -> loginStart(call.json())
            call.method == "POST" && p == "/v1/login/finish" -> loginFinish(call.json())
            call.method == "POST" && p == "/v1/token/refresh" -> refresh(call.json())
            call.method == "POST" && p == "/v1/logout" -> logout(call.json())
            call.method == "GET" && p == "/v1/me" -> session(call).let {
                json("account_id" to it.account.id, "device_id" to it.deviceId)
            }
            call.method == "PUT" && p == "/v1/recovery/enrollment" -> putRecovery(session(call), call.json())
            call.method == "POST" && p == "/v1/recovery/start" -> recoveryStart(call.json())
            call.method == "PUT" && p == "/v1/keys/master" -> session(call).account.let { account ->
                val body = call.json()
                account.masterKey = obj("key_salt" to b64e(b64(body, "key_salt")),
                    "envelope" to b64e(b64(body, "envelope")), "key_version" to int(body, "key_version"))
                jsonReply(account.masterKey!!)
            }
            call.method == "GET" && p == "/v1/keys/master" ->
                jsonReply(session(call).account.masterKey ?: throw HttpStatusException(404, "no_master_key"))
            call.method == "POST" && p == "/v1/devices/enroll" -> enroll(session(call), call.json())
            call.method == "POST" && p.startsWith("/v1/devices/enroll/") && p.endsWith("/approve") ->
                approve(session(call), p.removePrefix("/v1/devices/enroll/").removeSuffix("/approve"), call.json())
            call.method == "GET" && p.startsWith("/v1/devices/enroll/") ->
                enrollmentStatus(session(call), p.removePrefix("/v1/devices/enroll/"))
            else -> throw HttpStatusException(404, "no route ${call.method} $p")
        }
    }

    private fun registerStart(body: JsonObject): Reply {
        val username = text(body, "username")
        if (accounts.values.any { it.username == username }) throw HttpStatusException(409, "username_taken")
        return json("message" to b64e(evaluate(username, b64(body, "message", 32))))
    }

    private fun registerFinish(body: JsonObject): Reply {
        val username = text(body, "username")
        val record = b64(body, "message", 192)
        if (accounts.values.any { it.username == username }) throw HttpStatusException(409, "username_taken")
        val account = Account("acct_" + token(12), username, record)
        accounts[account.id] = account
        return jsonReply(buildJsonObject { put("created", true) })
    }

    private fun loginStart(body: JsonObject): Reply {
        val username = text(body, "username")
        // An unknown username is answered as OPAQUE servers do, from a fake record that no password opens.
        val account = accounts.values.firstOrNull { it.username == username }
            ?: Account("", username, fakeRecords.getOrPut(username) {
                ByteArray(32).also { check(opaque.opaque_server_keypair(ByteArray(32), it) == 0) } + bytes(160)
            })
        val ke1 = b64(body, "message", 96)
        val ke2 = ByteArray(320)
        val mac = ByteArray(64)
        val sessionKey = ByteArray(64)
        val id = username.toByteArray()
        if (opaque.opaque_server_login(ke1, account.record, id, id.size, oprfSeed, serverSk, serverPk, ke2, mac, sessionKey) != 0) {
            throw HttpStatusException(422, "invalid login message")
        }
        val loginId = token(16)
        logins[loginId] = Login(account, mac)
        return json("login_id" to loginId, "message" to b64e(ke2))
    }

    private fun loginFinish(body: JsonObject): Reply {
        val login = logins.remove(text(body, "login_id")) ?: throw HttpStatusException(401, "unknown_login")
        if (!MessageDigest.isEqual(login.expectedClientMac, b64(body, "message"))) {
            return jsonReply(buildJsonObject { put("authenticated", false) })
        }
        val session = newSession(login.account, "dev_" + token(12))
        return jsonReply(buildJsonObject {
            put("authenticated", true)
            put("session", tokens(session))
        })
    }

    private fun refresh(body: JsonObject): Reply {
        // The refresh token rotates; the access token already handed out stays valid until it expires.
        val old = byRefresh.remove(text(body, "refresh_token")) ?: throw HttpStatusException(401, "invalid_refresh_token")
        return jsonReply(tokens(newSession(old.account, old.deviceId)))
    }

    private fun logout(body: JsonObject): Reply {
        val session = byRefresh.remove(text(body, "refresh_token")) ?: throw HttpStatusException(401, "invalid_refresh_token")
        byAccess.remove(session.accessToken)
        return Reply(204, ByteArray(0))
    }

    private fun putRecovery(session: DeviceSession, body: JsonObject): Reply {
        session.account.recovery = obj("recovery_salt" to b64e(b64(body, "recovery_salt")),
            "envelope" to b64e(b64(body, "envelope")),
            "verifier_public_key" to b64e(b64(body, "verifier_public_key", 32)))
        return jsonReply(buildJsonObject {
            put("account_id", session.account.id)
            put("updated_at", now())
        })
    }

    /** The "username" field may carry the account id (AuthRepository sends it) or the username. */
    private fun recoveryStart(body: JsonObject): Reply {
        val name = text(body, "username")
        val account = accounts[name] ?: accounts.values.firstOrNull { it.username == name }
        val recovery = account?.recovery ?: throw HttpStatusException(404, "no_recovery_enrollment")
        return json("recovery_id" to token(16), "recovery_salt" to text(recovery, "recovery_salt"),
            "envelope" to text(recovery, "envelope"),
            "message" to b64e(evaluate(account.username, b64(body, "message", 32))))
    }

    private fun enroll(session: DeviceSession, body: JsonObject): Reply {
        val publicKey = b64(body, "device_public_key", 32)
        val keyVersion = session.account.masterKey?.let { int(it, "key_version") } ?: 1
        val enrollment = Enrollment("enr_" + token(12), session.account, session.deviceId,
            b64e(publicKey), keyVersion, now() + ENROLLMENT_TTL)
        enrollments[enrollment.id] = enrollment
        return jsonReply(buildJsonObject {
            put("enrollment_id", enrollment.id)
            put("status", enrollment.status)
            put("key_version", keyVersion)
            put("sas", uniffi.account_ffi.devicePairingSas(enrollment.id, publicKey))
            put("expires_at", enrollment.expiresAt)
        })
    }

    private fun approve(session: DeviceSession, id: String, body: JsonObject): Reply {
        val enrollment = enrollmentOf(session, id)
        if (enrollment.status != "pending") throw HttpStatusException(409, "pairing_consumed")
        if (!b64(body, "device_public_key", 32).contentEquals(b64(enrollment.devicePublicKey))) {
            throw HttpStatusException(409, "device_key_mismatch")
        }
        if (int(body, "key_version") != enrollment.keyVersion) throw HttpStatusException(409, "key_version_mismatch")
        enrollment.envelope = b64e(b64(body, "envelope"))
        enrollment.status = "approved"
        return jsonReply(buildJsonObject {
            put("enrollment_id", enrollment.id)
            put("status", enrollment.status)
            put("approved_at", now())
        })
    }

    /** The envelope goes once to the device session that enrolled; after that it reads as null. */
    private fun enrollmentStatus(session: DeviceSession, id: String): Reply {
        val enrollment = enrollmentOf(session, id)
        val deliver = enrollment.envelope != null && !enrollment.delivered && session.deviceId == enrollment.enrollerDeviceId
        if (deliver) enrollment.delivered = true
        return jsonReply(buildJsonObject {
            put("enrollment_id", enrollment.id)
            put("status", enrollment.status)
            put("key_version", enrollment.keyVersion)
            put("envelope", if (deliver) JsonPrimitive(enrollment.envelope) else JsonNull)
        })
    }

    /** An enrollment of the caller's account; a pending one past its expiry is gone (404 pairing_expired). */
    private fun enrollmentOf(session: DeviceSession, id: String): Enrollment {
        val enrollment = enrollments[id]?.takeIf { it.account == session.account }
            ?: throw HttpStatusException(404, "unknown_enrollment")
        if (enrollment.status == "pending" && now() > enrollment.expiresAt) {
            enrollments.remove(id)
            throw HttpStatusException(404, "pairing_expired")
        }
        return enrollment
    }

    private fun evaluate(username: String, request: ByteArray): ByteArray {
        val response = ByteArray(64)
        val id = username.toByteArray()
        if (opaque.opaque_server_register(request, id, id.size, oprfSeed, serverPk, response) != 0) {
            throw HttpStatusException(422, "invalid registration message")
        }
        return response
    }

    private fun newSession(account: Account, deviceId: String): DeviceSession {
        val session = DeviceSession(account, deviceId, token(32), token(32), now() + ACCESS_TTL)
        byAccess[session.accessToken] = session
        byRefresh[session.refreshToken] = session
        return session
    }

    private fun tokens(session: DeviceSession): JsonObject = buildJsonObject {
        put("access_token", session.accessToken)
        put("refresh_token", session.refreshToken)
        put("token_type", "Bearer")
        put("expires_in", ACCESS_TTL)
        put("device_id", session.deviceId)
    }

    private fun sessionFor(accessToken: String): DeviceSession? =
        byAccess[accessToken]?.takeIf { now() <= it.expiresAt }

    private fun session(call: Call): DeviceSession =
        call.bearer()?.let(::sessionFor) ?: throw HttpStatusException(401, "invalid_token")

    private fun text(body: JsonObject, key: String): String =
        body[key]?.jsonPrimitive?.contentOrNull ?: throw HttpStatusException(422, "missing $key")

    private fun int(body: JsonObject, key: String): Int =
        body[key]?.jsonPrimitive?.intOrNull ?: throw HttpStatusException(422, "missing $key")

    /** A standard Base64 field, 422 when absent, not Base64 or not [size] bytes long (when given). */
    private fun b64(body: JsonObject, key: String, size: Int? = null): ByteArray {
        val bytes = try {
            b64(text(body, key))
        } catch (e: IllegalArgumentException) {
            throw HttpStatusException(422, "$key is not Base64")
        }
        if (size != null && bytes.size != size) throw HttpStatusException(422, "$key must be $size bytes")
        return bytes
    }

    private fun b64(text: String): ByteArray = Base64.getDecoder().decode(text)

    private fun b64e(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

    private fun obj(vararg fields: Pair<String, Any>): JsonObject =
        JsonObject(fields.associate { (k, v) -> k to if (v is Number) JsonPrimitive(v) else JsonPrimitive(v.toString()) })

    private fun json(vararg fields: Pair<String, Any>): Reply = jsonReply(obj(*fields))

    private fun bytes(n: Int) = ByteArray(n).also(random::nextBytes)

    private fun token(n: Int) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes(n))

    private fun now() = System.currentTimeMillis() / 1000

    private companion object {
        const val ACCESS_TTL = 3600L
        const val ENROLLMENT_TTL = 600L
    }
}
