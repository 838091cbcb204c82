/*
 * Serializes an EncryptedValue as two length-prefixed UTF-8 strings, ciphertext first and then
 * nonce. read and write must keep that order.
 */
package uniffi.bradalin_photos_crypto_core

import java.nio.ByteBuffer

object FfiConverterTypeEncryptedValue: FfiConverterRustBuffer<EncryptedValue> {
    override fun read(buf: ByteBuffer): EncryptedValue {
        return EncryptedValue(
            ciphertext = FfiConverterString.read(buf),
            nonce = FfiConverterString.read(buf),
        )
    }

    /**
     * Sums both strings' upper bounds, so two empty strings still need 8 bytes for their two
     * length prefixes.
     */
    override fun allocationSize(value: EncryptedValue): ULong = (
            FfiConverterString.allocationSize(value.ciphertext)
            + FfiConverterString.allocationSize(value.nonce)
    )

    override fun write(value: EncryptedValue, buf: ByteBuffer) {
        FfiConverterString.write(value.ciphertext, buf)
        FfiConverterString.write(value.nonce, buf)
    }
}
