/*
 * Converts an AccountKeyBundle to and from a byte buffer as a fixed sequence: the KdfParams fields
 * first, then six length-prefixed UTF-8 strings. read, write and allocationSize walk the fields in
 * the same order, and reordering one of them without the others would misalign every field after
 * it.
 */
package uniffi.bradalin_photos_crypto_core

import java.nio.ByteBuffer

object FfiConverterTypeAccountKeyBundle: FfiConverterRustBuffer<AccountKeyBundle> {
    override fun read(buf: ByteBuffer): AccountKeyBundle {
        return AccountKeyBundle(
            kdfParams = FfiConverterTypeKdfParams.read(buf),
            loginKey = FfiConverterString.read(buf),
            encryptedMasterKey = FfiConverterString.read(buf),
            masterKeyNonce = FfiConverterString.read(buf),
            recoveryPhrase = FfiConverterString.read(buf),
            encryptedRecoveryMasterKey = FfiConverterString.read(buf),
            recoveryMasterKeyNonce = FfiConverterString.read(buf),
        )
    }

    /**
     * This is an upper bound, not an exact size. Each string counts 4 bytes for its length plus 3
     * per UTF-16 char, so a 10-char ASCII loginKey reserves 34 bytes even though it is written as
     * 14.
     */
    override fun allocationSize(value: AccountKeyBundle): ULong = (
            FfiConverterTypeKdfParams.allocationSize(value.kdfParams)
            + FfiConverterString.allocationSize(value.loginKey)
            + FfiConverterString.allocationSize(value.encryptedMasterKey)
            + FfiConverterString.allocationSize(value.masterKeyNonce)
            + FfiConverterString.allocationSize(value.recoveryPhrase)
            + FfiConverterString.allocationSize(value.encryptedRecoveryMasterKey)
            + FfiConverterString.allocationSize(value.recoveryMasterKeyNonce)
    )

    override fun write(value: AccountKeyBundle, buf: ByteBuffer) {
        FfiConverterTypeKdfParams.write(value.kdfParams, buf)
        FfiConverterString.write(value.loginKey, buf)
        FfiConverterString.write(value.encryptedMasterKey, buf)
        FfiConverterString.write(value.masterKeyNonce, buf)
        FfiConverterString.write(value.recoveryPhrase, buf)
        FfiConverterString.write(value.encryptedRecoveryMasterKey, buf)
        FfiConverterString.write(value.recoveryMasterKeyNonce, buf)
    }
}
