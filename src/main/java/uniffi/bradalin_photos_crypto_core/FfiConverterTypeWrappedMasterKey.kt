/*
 * Serializes a WrappedMasterKey as two length-prefixed UTF-8 strings, encryptedMasterKey first and
 * then masterKeyNonce. These are two of the fields AccountKeyBundle also carries.
 */
package uniffi.bradalin_photos_crypto_core

import java.nio.ByteBuffer

object FfiConverterTypeWrappedMasterKey: FfiConverterRustBuffer<WrappedMasterKey> {
    override fun read(buf: ByteBuffer): WrappedMasterKey {
        return WrappedMasterKey(
            encryptedMasterKey = FfiConverterString.read(buf),
            masterKeyNonce = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: WrappedMasterKey): ULong = (
            FfiConverterString.allocationSize(value.encryptedMasterKey)
            + FfiConverterString.allocationSize(value.masterKeyNonce)
    )

    /**
     * The order must match read, because the buffer stores only a length for each string and no
     * field names.
     */
    override fun write(value: WrappedMasterKey, buf: ByteBuffer) {
        FfiConverterString.write(value.encryptedMasterKey, buf)
        FfiConverterString.write(value.masterKeyNonce, buf)
    }
}
