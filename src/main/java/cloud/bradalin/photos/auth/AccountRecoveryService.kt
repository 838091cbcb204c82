/*
 * Moves master keys and recovery data between base64 strings and the raw bytes the account_ffi
 * recovery primitives take. enroll binds a master key to a phrase and account id and returns salt,
 * envelope and verifier public key. recover takes that salt and envelope back with the phrase and
 * account id. Decoded or recovered master-key bytes are zeroed once encoded or consumed.
 */
package cloud.bradalin.photos.auth

import cloud.bradalin.photos.util.Base64Codec
import uniffi.account_ffi.FfiException
import uniffi.account_ffi.enrollRecovery
import uniffi.account_ffi.generateMasterKey
import uniffi.account_ffi.recoverMasterKey
import uniffi.account_ffi.registerStart

/** [AccountRecovery] backed by the `account_ffi` recovery primitives. */
class AccountRecoveryService : AccountRecovery {

    /**
     * The binding's raw key bytes are returned only as base64.
     */
    override fun generateMasterKeyB64(): String = Base64Codec.encode(generateMasterKey())

    override fun generateRecoveryPhrase(): String = uniffi.account_ffi.generateRecoveryPhrase()

    override fun enroll(accountId: String, phrase: String, masterKeyB64: String): RecoveryMaterial {
        val masterKey = Base64Codec.decode(masterKeyB64)
        try {
            // accountId is passed along with phrase and key; recover takes it again together with
            // the returned salt and envelope.
            val enrollment = enrollRecovery(phrase, masterKey, accountId)
            return RecoveryMaterial(
                recoverySaltB64 = Base64Codec.encode(enrollment.recoverySalt),
                envelopeB64 = Base64Codec.encode(enrollment.envelope),
                verifierPublicKeyB64 = Base64Codec.encode(enrollment.verifierPublicKey),
            )
        } finally {
            // Zeroed whether enrollment succeeds or throws.
            masterKey.fill(0)
        }
    }

    @Throws(FfiException::class)
    override fun recover(phrase: String, recoverySaltB64: String, envelopeB64: String, accountId: String): String {
        // Decode and recovery failures propagate, unlike the envelope open path, which maps
        // failure to null.
        val masterKey = recoverMasterKey(
            phrase,
            Base64Codec.decode(recoverySaltB64),
            Base64Codec.decode(envelopeB64),
            accountId,
        )
        try {
            return Base64Codec.encode(masterKey)
        } finally {
            masterKey.fill(0)
        }
    }

    /**
     * Keeps only the message from registerStart and drops its state. The password array is not
     * wiped here.
     */
    @Throws(FfiException::class)
    override fun registrationRequestB64(password: ByteArray): String =
        Base64Codec.encode(registerStart(password).message)
}
