/*
 * Serializes KdfParams as the kekSalt string followed by kdfMemKib, kdfIters and kdfParallelism as
 * 4-byte unsigned integers. The four calls in read and write must stay in the same order.
 */
package uniffi.bradalin_photos_crypto_core

import java.nio.ByteBuffer

object FfiConverterTypeKdfParams: FfiConverterRustBuffer<KdfParams> {
    override fun read(buf: ByteBuffer): KdfParams {
        return KdfParams(
            kekSalt = FfiConverterString.read(buf),
            kdfMemKib = FfiConverterUInt.read(buf),
            kdfIters = FfiConverterUInt.read(buf),
            kdfParallelism = FfiConverterUInt.read(buf),
        )
    }

    /**
     * The three integers add a fixed 12 bytes. A 16-char salt therefore gives 4 + 48 + 12 = 64.
     */
    override fun allocationSize(value: KdfParams): ULong = (
            FfiConverterString.allocationSize(value.kekSalt)
            + FfiConverterUInt.allocationSize(value.kdfMemKib)
            + FfiConverterUInt.allocationSize(value.kdfIters)
            + FfiConverterUInt.allocationSize(value.kdfParallelism)
    )

    override fun write(value: KdfParams, buf: ByteBuffer) {
        FfiConverterString.write(value.kekSalt, buf)
        FfiConverterUInt.write(value.kdfMemKib, buf)
        FfiConverterUInt.write(value.kdfIters, buf)
        FfiConverterUInt.write(value.kdfParallelism, buf)
    }
}
