package cloud.bradalin.photos.auth

import uniffi.account_ffi.FfiException

/**
 * Account-key recovery backend, backed by the `account_ffi` bindings.
 */
interface AccountRecovery {
    /** Generates a fresh master key, base64 encoded. */
    fun generateMasterKeyB64(): String

    /** Generates a fresh recovery phrase. */
    fun generateRecoveryPhrase(): String

    /**
     * Enrolls recovery for [accountId]: returns the recovery salt, envelope and verifier public
     * key, all base64 encoded.
     */
    fun enroll(accountId: String, phrase: String, masterKeyB64: String): RecoveryMaterial

    /**
     * Recovers the master key from [phrase] + the recovery material; returns it base64 encoded.
     */
    @Throws(FfiException::class)
    fun recover(phrase: String, recoverySaltB64: String, envelopeB64: String, accountId: String): String

    /**
     * Starts a registration for [password] and returns its request message, base64 encoded.
     */
    @Throws(FfiException::class)
    fun registrationRequestB64(password: ByteArray): String
}
