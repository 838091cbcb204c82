package cloud.bradalin.photos.ui

import cloud.bradalin.photos.R
import cloud.bradalin.photos.auth.AuthenticationFailed
import cloud.bradalin.photos.auth.DevicePairingException
import cloud.bradalin.photos.crypto.PhotosApiException
import cloud.bradalin.photos.network.HttpError
import cloud.bradalin.photos.session.RecoveryFailed
import cloud.bradalin.photos.session.RecoveryRequired
import cloud.bradalin.photos.vault.VaultKeyInvalidated
import cloud.bradalin.photos.vault.VaultKeySealUnavailable
import cloud.bradalin.photos.vault.VaultLockedOut
import cloud.bradalin.photos.vault.VaultPinRejected
import cloud.bradalin.photos.vault.VaultWrongPin

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.serialization.SerializationException

import uniffi.account_ffi.FfiException
import uniffi.account_ffi.InternalException

/**
 * Maps a failure to a *resource* message. Keeping this as pure language
 * resolution — no `Context` — means there's one code path for the wording.
 */
fun humanizeRes(error: Throwable): ErrorMessage = when (error) {
    // Failures that need re-enrollment/re-pairing.
    is RecoveryRequired,
    is FfiException.Envelope,
    is FfiException.InvalidKey ->
        ErrorMessage(R.string.error_recovery_required)
    is RecoveryFailed -> ErrorMessage(R.string.error_recovery_failed)
    is AuthenticationFailed -> ErrorMessage(R.string.error_authentication_failed)
    // Pairing: a structured code → specific cause; any other code gets the
    // generic line.
    is DevicePairingException -> when (error.code) {
        "sas_required" -> ErrorMessage(R.string.error_pairing_sas_required)
        "pairing_consumed" -> ErrorMessage(R.string.error_pairing_consumed)
        "pairing_expired" -> ErrorMessage(R.string.error_pairing_expired)
        "sas_mismatch" -> ErrorMessage(R.string.error_pairing_sas_mismatch)
        else -> ErrorMessage(R.string.error_generic)
    }
    // A protocol violation: the client heard from the server and the
    // bytes were wrong.
    is FfiException.Protocol -> ErrorMessage(R.string.error_auth_protocol)
    // Message-layer corruption gets the same copy as a protocol violation.
    is FfiException.InvalidMessage -> ErrorMessage(R.string.error_auth_protocol)
    // An engine-side internal/invariant fault.
    is InternalException -> ErrorMessage(R.string.error_auth_unavailable)
    is SerializationException -> ErrorMessage(R.string.error_unexpected_response)
    // PIN vault failures.
    is VaultKeyInvalidated -> ErrorMessage(R.string.error_vault_key_invalidated)
    is VaultPinRejected -> ErrorMessage(R.string.error_generic)
    is VaultWrongPin -> ErrorMessage(R.string.error_vault_wrong_pin)
    // Remaining lockout in whole seconds, rounded up by one.
    is VaultLockedOut ->
        ErrorMessage(R.string.error_vault_locked_out, listOf((error.remainingMs / 1000 + 1).toInt()))
    is VaultKeySealUnavailable -> ErrorMessage(R.string.error_vault_seal_unavailable)
    // Mapped off the HTTP status each error carries.
    is HttpError -> ErrorMessage(httpMessageRes(error.status))
    // The Photos API errors carry the same typed `status` as `HttpError`,
    // so they map identically.
    is PhotosApiException -> ErrorMessage(httpMessageRes(error.status))
    // Network/transport failures.
    is UnknownHostException,
    is ConnectException,
    is SocketTimeoutException,
    is IOException,
    -> ErrorMessage(R.string.error_network)
    // A file whose content could not be read is reported by its reason
    // string; anything else gets the generic line.
    else -> when (error.message) {
        "unreadable_uri" -> ErrorMessage(R.string.error_unreadable_uri)
        else -> ErrorMessage(R.string.error_generic)
    }
}

/** One message for each HTTP status class. */
private fun httpMessageRes(status: Int): Int =
    when (status) {
        // Both HttpError and PhotosApiException resolve through this table, so changing a branch
        // changes the wording for both. Only 401, 403, 404 and 429 get their own line, and
        // 500..599 share one. Every other status falls to the generic message, so 400 gets
        // error_generic and 503 gets error_server.
        401 -> R.string.error_unauthorized
        // Under HTTP, 401 means the credentials were missing or rejected, while 403 means the
        // request was understood but refused. That is why they keep separate wording.
        403 -> R.string.error_forbidden
        // None of these exact values fall inside 500..599, so the branch order here does not
        // change any result.
        404 -> R.string.error_not_found
        // 429 is HTTP "Too Many Requests". It is unrelated to VaultLockedOut, which reports its
        // own remaining time in seconds.
        429 -> R.string.error_rate_limited
        in 500..599 -> R.string.error_server
        else -> R.string.error_generic
    }

/** Whether the failure means re-enrollment/re-pairing is required. */
fun requiresRecovery(error: Throwable): Boolean =
    error is RecoveryRequired || error is FfiException.Envelope || error is FfiException.InvalidKey
