/*
 * Wraps a base64 master key under a key-encryption key derived from the export key and a fresh
 * random salt. The wrap is bound to the account id's UTF-8 bytes and a fixed key version. open
 * reverses it with the record's salt and version, so it needs the same export key and account id
 * that build used. Unwrap failures come back as null. Derived KEKs and decoded master-key bytes
 * are zeroed in finally blocks.
 */
package cloud.bradalin.photos.auth

import cloud.bradalin.photos.util.Base64Codec
import java.nio.charset.StandardCharsets
import java.security.SecureRandom
import uniffi.account_ffi.deriveKeyEncryptionKey
import uniffi.account_ffi.unwrapMasterKey
import uniffi.account_ffi.wrapMasterKey

/**
 * [AccountMasterKeyEnvelope] backed by the `account_ffi` envelope primitives
 * (`deriveKeyEncryptionKey` / `wrapMasterKey` / `unwrapMasterKey`), recomputing the salted KEK
 * per call. All master-key/KEK material is held only transiently and zeroed once consumed.
 */
class AccountMasterKeyEnvelopeService : AccountMasterKeyEnvelope {

    override fun build(accountId: String, exportKey: ByteArray, masterKeyB64: String): MasterKeyEnvelope {
        // A new 16-byte salt is drawn on every build, so repeated builds with one export key yield
        // different KEKs. The salt is stored in the record for open.
        val keySalt = ByteArray(KEY_SALT_BYTES).also { SecureRandom().nextBytes(it) }
        val keyEncryptionKey = deriveKeyEncryptionKey(exportKey, keySalt)
        val masterKey = Base64Codec.decode(masterKeyB64)
        try {
            // The account id bytes and KEY_VERSION go into the wrap, binding the envelope to both.
            val envelope = wrapMasterKey(masterKey, keyEncryptionKey, accountIdBytes(accountId), KEY_VERSION.toUInt())
            return MasterKeyEnvelope(
                keySaltB64 = Base64Codec.encode(keySalt),
                envelopeB64 = Base64Codec.encode(envelope),
                keyVersion = KEY_VERSION,
            )
        } finally {
            // Runs even if wrapping throws. exportKey is not touched here and stays with the
            // caller.
            keyEncryptionKey.fill(0)
            masterKey.fill(0)
        }
    }

    override fun open(accountId: String, exportKey: ByteArray, record: MasterKeyEnvelope): String? {
        // Decoding or derivation failures on this line are outside the try below, so they throw
        // instead of returning null.
        val keyEncryptionKey = deriveKeyEncryptionKey(exportKey, Base64Codec.decode(record.keySaltB64))
        // Any exception from decoding the envelope or unwrapping, such as a non-matching export
        // key, becomes null.
        val masterKey = try {
            unwrapMasterKey(
                Base64Codec.decode(record.envelopeB64),
                keyEncryptionKey,
                accountIdBytes(accountId),
                record.keyVersion.toUInt(),
            )
        } catch (e: Exception) {
            // A non-matching export key fails the unwrap; report that as null.
            return null
        } finally {
            // Runs on both the success and the null path.
            keyEncryptionKey.fill(0)
        }

        try {
            return Base64Codec.encode(masterKey)
        } finally {
            // Only the byte array can be wiped; the returned base64 string is a separate immutable
            // value.
            masterKey.fill(0)
        }
    }

    private companion object {
        const val KEY_SALT_BYTES = 16
        /**
         * open reads the version from the record rather than from this constant.
         */
        const val KEY_VERSION = 1

        fun accountIdBytes(accountId: String): ByteArray = accountId.toByteArray(StandardCharsets.UTF_8)
    }
}
