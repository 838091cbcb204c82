/*
 * AuthRepository turns a username and password into a Session that carries server tokens and a
 * base64 master key, using the account API, an authenticator and a local key store. Registration
 * creates the master key, uploads a recovery enrollment and an envelope wrapped with the login
 * export key, then saves a password-wrapped copy locally. Login prefers the locally stored copy
 * and otherwise opens the server envelope, while recovery rebuilds the key from the recovery
 * phrase. Each public method zeroes the caller's password array in a finally block, so callers
 * cannot reuse that array afterwards.
 */
package cloud.bradalin.photos.session

import cloud.bradalin.photos.auth.AccountAuthService
import cloud.bradalin.photos.auth.AccountAuthenticator
import cloud.bradalin.photos.auth.AccountKeyStore
import cloud.bradalin.photos.auth.AccountMasterKeyEnvelope
import cloud.bradalin.photos.auth.AccountMasterKeyEnvelopeService
import cloud.bradalin.photos.auth.AccountRecovery
import cloud.bradalin.photos.auth.AccountRecoveryService
import cloud.bradalin.photos.auth.MasterKeyEnvelope
import cloud.bradalin.photos.auth.StoredAccountKeys
import cloud.bradalin.photos.config.AppConfig
import cloud.bradalin.photos.crypto.PhotosCrypto
import cloud.bradalin.photos.network.AccountApi
import cloud.bradalin.photos.network.MasterKeyEnvelopeRequest
import cloud.bradalin.photos.network.MasterKeyEnvelopeResponse
import cloud.bradalin.photos.network.RecoveryEnrollmentRequest
import cloud.bradalin.photos.network.SessionTokens
import cloud.bradalin.photos.util.Base64Codec

import java.nio.charset.StandardCharsets
import java.security.SecureRandom

import uniffi.bradalin_photos_crypto_core.KdfParams

class AuthRepository(
    private val accountApi: AccountApi,
    private val accountStore: AccountKeyStore,
    private val recovery: AccountRecovery = AccountRecoveryService(),
    private val envelope: AccountMasterKeyEnvelope = AccountMasterKeyEnvelopeService(),
    private val authenticator: AccountAuthenticator =
        AccountAuthService(accountApi, "Android Bradalin Photos"),
    private val photosBaseUrl: String = AppConfig.photosBaseUrl,
) {
    /**
     * Registers and then logs in to get tokens and an export key. The recovery enrollment and the
     * master envelope are uploaded before anything is saved locally, so a failed upload leaves no
     * local key. The returned recovery phrase is the only copy this method hands back.
     */
    suspend fun register(username: String, password: CharArray): RegistrationResult {
        try {
            // Each authenticator call gets its own copy of the password because the original array
            // is wiped in the outer finally.
            authenticator.register(username, password.copyOf())
            val account = authenticator.login(username, password.copyOf())
            try {
                // If the profile lookup fails, the username itself is used as the account id.
                val accountId = accountIdOf(account.tokens, username)
                val masterKey = recovery.generateMasterKeyB64()
                val recoveryPhrase = recovery.generateRecoveryPhrase()
                val material = recovery.enroll(accountId, recoveryPhrase, masterKey)
                accountApi.putRecoveryEnrollment(
                    account.tokens.accessToken,
                    RecoveryEnrollmentRequest(
                        recoverySalt = material.recoverySaltB64,
                        envelope = material.envelopeB64,
                        verifierPublicKey = material.verifierPublicKeyB64,
                    ),
                )
                // The envelope is bound to the canonical username rather than the account id, and
                // login opens it with the same value.
                val masterEnvelope = envelope.build(
                    canonicalAccountId(username),
                    account.exportKey,
                    masterKey,
                )
                accountApi.putMasterKeyEnvelope(
                    account.tokens.accessToken,
                    MasterKeyEnvelopeRequest(
                        keySalt = masterEnvelope.keySaltB64,
                        envelope = masterEnvelope.envelopeB64,
                        keyVersion = masterEnvelope.keyVersion,
                    ),
                )
                persistMasterKey(password, masterKey)
                return RegistrationResult(
                    session = sessionOf(accountId, account.tokens, masterKey),
                    recoveryPhrase = recoveryPhrase,
                )
            } finally {
                // The export key is wiped on both the success path and the exception path once the
                // envelope is built or the call fails.
                account.exportKey.fill(0)
            }
        } finally {
            password.fill('\u0000')
        }
    }

    suspend fun login(username: String, password: CharArray): Session {
        // When a wrapped key is stored locally, the server envelope is never fetched. The early
        // return skips this method's finally, but loginWithStoredKey wipes the password itself.
        accountStore.load()?.let { stored ->
            return loginWithStoredKey(username, password, stored)
        }
        try {
            val account = authenticator.login(username, password.copyOf())
            try {
                val accountId = accountIdOf(account.tokens, username)
                // A missing envelope and an envelope that will not open both raise
                // RecoveryRequired, which sends the caller to recover.
                val response = accountApi.getMasterKeyEnvelope(account.tokens.accessToken)
                    ?: throw RecoveryRequired(username)
                val masterKey = envelope.open(
                    canonicalAccountId(username),
                    account.exportKey,
                    response.toEnvelope(),
                ) ?: throw RecoveryRequired(username)
                // Saving the key locally makes the next login take the stored-key path.
                persistMasterKey(password, masterKey)
                return sessionOf(accountId, account.tokens, masterKey)
            } finally {
                account.exportKey.fill(0)
            }
        } finally {
            password.fill('\u0000')
        }
    }

    /**
     * Returns a session built from the locally unlocked master key plus fresh server tokens. The
     * export key from this login goes unused and is only wiped.
     */
    private suspend fun loginWithStoredKey(
        username: String,
        password: CharArray,
        stored: StoredAccountKeys,
    ): Session {
        try {
            // Unlock the stored master key with the local password before logging in to the server.
            val masterKey = PhotosCrypto.unlockMasterKeyB64(
                password = password.concatToString(),
                params = stored.kdfParams.toKdfParams(),
                encryptedMasterKey = stored.encryptedMasterKey,
                masterKeyNonce = stored.masterKeyNonce,
            )
            val account = authenticator.login(username, password.copyOf())
            try {
                val accountId = accountIdOf(account.tokens, username)
                return sessionOf(accountId, account.tokens, masterKey)
            } finally {
                account.exportKey.fill(0)
            }
        } finally {
            password.fill('\u0000')
        }
    }

    /**
     * Rebuilds the master key from the recovery phrase with the salt and envelope that the server
     * returns from recoveryStart, then stores it under the current password.
     */
    suspend fun recover(username: String, password: CharArray, recoveryPhrase: String): Session {
        // This UTF-8 byte copy of the password feeds the recovery registration request and is
        // wiped alongside the char array.
        val passwordUtf8 = String(password).toByteArray(StandardCharsets.UTF_8)
        try {
            val account = authenticator.login(username, password.copyOf())
            try {
                val accountId = accountIdOf(account.tokens, username)
                val response = accountApi.recoveryStart(
                    accountId,
                    recovery.registrationRequestB64(passwordUtf8),
                )
                // Any exception from decoding or unwrapping is turned into RecoveryFailed, so
                // callers see a single failure type.
                val masterKey = try {
                    recovery.recover(
                        phrase = recoveryPhrase,
                        recoverySaltB64 = response.recoverySalt,
                        envelopeB64 = response.envelope,
                        accountId = accountId,
                    )
                } catch (e: Exception) {
                    throw RecoveryFailed()
                }
                persistMasterKey(password, masterKey)
                return sessionOf(accountId, account.tokens, masterKey)
            } finally {
                account.exportKey.fill(0)
            }
        } finally {
            passwordUtf8.fill(0)
            password.fill('\u0000')
        }
    }

    /**
     * Authenticates only to obtain tokens and an account id. No master key is read or stored.
     */
    suspend fun authenticateForPairing(username: String, password: CharArray): PairingCredentials {
        try {
            val account = authenticator.login(username, password.copyOf())
            try {
                val accountId = accountIdOf(account.tokens, username)
                return PairingCredentials(tokens = account.tokens, accountId = accountId)
            } finally {
                account.exportKey.fill(0)
            }
        } finally {
            password.fill('\u0000')
        }
    }

    /**
     * A new salt is drawn each time, so every save produces a different wrapping of the same
     * master key and replaces whatever the store held.
     */
    private fun persistMasterKey(password: CharArray, masterKeyB64: String) {
        val params = newKdfParams()
        val wrapped = PhotosCrypto.wrapMasterKeyForPasswordB64(
            masterKeyB64 = masterKeyB64,
            password = password.concatToString(),
            params = params,
        )
        accountStore.save(StoredAccountKeys.forWrapped(params, wrapped))
    }

    private fun newKdfParams(): KdfParams {
        // KEK_SALT_BYTES random bytes are encoded as base64 for the kekSalt field.
        val salt = ByteArray(KEK_SALT_BYTES)
        SecureRandom().nextBytes(salt)
        return KdfParams(
            kekSalt = Base64Codec.encode(salt),
            kdfMemKib = DEFAULT_KDF_MEM_KIB,
            kdfIters = DEFAULT_KDF_ITERS,
            kdfParallelism = DEFAULT_KDF_PARALLELISM,
        )
    }

    /**
     * Any failure of the profile call falls back to the supplied username.
     */
    private suspend fun accountIdOf(tokens: SessionTokens, fallback: String): String =
        runCatching { accountApi.me(tokens.accessToken).accountId }.getOrDefault(fallback)

    /**
     * For example, "  Alice " becomes "alice", so spacing and case differences still open the same
     * envelope.
     */
    private fun canonicalAccountId(username: String): String = username.trim().lowercase()

    private fun MasterKeyEnvelopeResponse.toEnvelope(): MasterKeyEnvelope =
        MasterKeyEnvelope(keySalt, envelope, keyVersion)

    private fun sessionOf(accountId: String, tokens: SessionTokens, masterKeyB64: String): Session =
        Session(
            accountId = accountId,
            photosBaseUrl = photosBaseUrl,
            accessToken = tokens.accessToken,
            refreshToken = tokens.refreshToken,
            masterKeyB64 = masterKeyB64,
        )

    /**
     * Fixed parameters used by newKdfParams for every local wrap. The unlock path reads the stored
     * parameters instead, so changing these affects only newly saved keys.
     */
    private companion object {
        // Salt length in bytes.
        const val KEK_SALT_BYTES = 32
        // KDF parameters for wrapping the master key with the password.
        val DEFAULT_KDF_MEM_KIB = 19456u
        // Two KDF passes with a single lane, as set by the parallelism value below.
        val DEFAULT_KDF_ITERS = 2u
        val DEFAULT_KDF_PARALLELISM = 1u
    }
}
