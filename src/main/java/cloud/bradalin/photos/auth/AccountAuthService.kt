package cloud.bradalin.photos.auth

import cloud.bradalin.photos.network.AccountApi
import cloud.bradalin.photos.util.Base64Codec
import uniffi.account_ffi.loginFinish
import uniffi.account_ffi.loginStart
import uniffi.account_ffi.registerFinish
import uniffi.account_ffi.registerStart

/**
 * [AccountAuthenticator] backed by the `account_ffi` bindings ([registerStart] /
 * [registerFinish], [loginStart] / [loginFinish]) and the account HTTP API.
 *
 * `registerFinish` consumes the state `registerStart` returned and the server's response, and
 * `loginFinish` consumes the state `loginStart` returned plus the server's login response (which
 * carries the `loginId`). The raw password is handled as UTF-8 bytes and wiped once consumed.
 * Failures surface as [AuthenticationFailed] / the error thrown by [AccountApi].
 */
class AccountAuthService(
    private val api: AccountApi,
    private val deviceName: String,
) : AccountAuthenticator {

    /**
     * registerFinish needs both the state from registerStart and the server's reply to
     * registerStart, so the four steps must run in this order.
     */
    override suspend fun register(username: String, password: CharArray) {
        // toUtf8 zeroes the caller's CharArray, so the password cannot be reused after this call,
        // even when it fails.
        val passwordBytes = password.toUtf8()
        try {
            val start = registerStart(passwordBytes)
            val startResponse = api.registerStart(username, Base64Codec.encode(start.message))
            val finish = registerFinish(
                passwordBytes,
                start.state,
                Base64Codec.decode(startResponse.message),
            )
            api.registerFinish(username, Base64Codec.encode(finish.message))

            // The export key is not used after registration; wipe it.
            finish.exportKey.fill(0)
        } finally {
            // Runs on success and on any thrown error, so the UTF-8 copy never outlives the call.
            passwordBytes.fill(0)
        }
    }

    override suspend fun login(username: String, password: CharArray): AuthenticatedAccount {
        val passwordBytes = password.toUtf8()
        try {
            val start = loginStart(passwordBytes)
            val startResponse = api.loginStart(username, Base64Codec.encode(start.message))
            val finish = loginFinish(
                passwordBytes,
                start.state,
                Base64Codec.decode(startResponse.message),
            )
            // The finish request is keyed by the server-issued loginId, not by username.
            val response =
                api.loginFinish(startResponse.loginId, Base64Codec.encode(finish.message), deviceName)

            // The session key is not used by this client; wipe it.
            finish.sessionKey.fill(0)
            // Each failure path wipes the export key because the caller never receives it.
            if (!response.authenticated) {
                finish.exportKey.fill(0)
                throw AuthenticationFailed()
            }
            val session = response.session
            if (session == null) {
                finish.exportKey.fill(0)
                throw AuthenticationFailed("account_session_missing")
            }
            // The export key is handed to the caller, so it is not wiped here.
            return AuthenticatedAccount(session, finish.exportKey)
        } finally {
            passwordBytes.fill(0)
        }
    }
}
