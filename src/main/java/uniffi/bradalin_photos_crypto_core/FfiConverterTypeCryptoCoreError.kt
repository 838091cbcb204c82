/*
 * Maps CryptoCoreException variants to and from a 4-byte integer tag, numbered 1 through 8 in
 * declaration order. Decoding reads the tag and then a message string, while encoding writes only
 * the tag.
 */
package uniffi.bradalin_photos_crypto_core

import java.nio.ByteBuffer

object FfiConverterTypeCryptoCoreError : FfiConverterRustBuffer<CryptoCoreException> {
    override fun read(buf: ByteBuffer): CryptoCoreException {
        
        // Each known tag is followed by exactly one length-prefixed UTF-8 string, so buf ends just
        // past that message. A tag outside 1 to 8, including 0, throws RuntimeException after its
        // 4 bytes have been consumed.
        return when(buf.getInt()) {
            1 -> CryptoCoreException.InvalidBase64(
                FfiConverterString.read(buf),
                )
            2 -> CryptoCoreException.InvalidLength(
                FfiConverterString.read(buf),
                )
            3 -> CryptoCoreException.InvalidKdfParams(
                FfiConverterString.read(buf),
                )
            4 -> CryptoCoreException.InvalidContentId(
                FfiConverterString.read(buf),
                )
            5 -> CryptoCoreException.KeyDerivationFailed(
                FfiConverterString.read(buf),
                )
            6 -> CryptoCoreException.EncryptionFailed(
                FfiConverterString.read(buf),
                )
            7 -> CryptoCoreException.DecryptionFailed(
                FfiConverterString.read(buf),
                )
            8 -> CryptoCoreException.InvalidRecoveryPhrase(
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    /**
     * Always 4, whatever message the variant holds, because write emits only the tag.
     */
    override fun allocationSize(value: CryptoCoreException): ULong {
        return 4UL
    }

    /**
     * These tags must stay identical to the ones read decodes: DecryptionFailed is 7 in both
     * places. A new variant needs the same new tag in both methods.
     */
    override fun write(value: CryptoCoreException, buf: ByteBuffer) {
        when(value) {
            is CryptoCoreException.InvalidBase64 -> {
                buf.putInt(1)
                Unit
            }
            is CryptoCoreException.InvalidLength -> {
                buf.putInt(2)
                Unit
            }
            is CryptoCoreException.InvalidKdfParams -> {
                buf.putInt(3)
                Unit
            }
            is CryptoCoreException.InvalidContentId -> {
                buf.putInt(4)
                Unit
            }
            is CryptoCoreException.KeyDerivationFailed -> {
                buf.putInt(5)
                Unit
            }
            is CryptoCoreException.EncryptionFailed -> {
                buf.putInt(6)
                Unit
            }
            is CryptoCoreException.DecryptionFailed -> {
                buf.putInt(7)
                Unit
            }
            is CryptoCoreException.InvalidRecoveryPhrase -> {
                buf.putInt(8)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }


}
