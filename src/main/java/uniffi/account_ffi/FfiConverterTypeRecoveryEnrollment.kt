/*
 * Converts RecoveryEnrollment to and from RustBuffer bytes as three consecutive byte arrays:
 * recoverySalt, then envelope, then verifierPublicKey.
 */
package uniffi.account_ffi

import java.nio.ByteBuffer

object FfiConverterTypeRecoveryEnrollment: FfiConverterRustBuffer<RecoveryEnrollment> {
    override fun read(buf: ByteBuffer): RecoveryEnrollment {
        // Positional reads fill the constructor in write order, so reordering either side would
        // put arrays into the wrong fields.
        return RecoveryEnrollment(
            FfiConverterByteArray.read(buf),
            FfiConverterByteArray.read(buf),
            FfiConverterByteArray.read(buf),
        )
    }

    /**
     * Sum of the three arrays' encoded sizes, used to size the buffer before write.
     */
    override fun allocationSize(value: RecoveryEnrollment) = (
            FfiConverterByteArray.allocationSize(value.recoverySalt) +
            FfiConverterByteArray.allocationSize(value.envelope) +
            FfiConverterByteArray.allocationSize(value.verifierPublicKey)
    )

    override fun write(value: RecoveryEnrollment, buf: ByteBuffer) {
        FfiConverterByteArray.write(value.recoverySalt, buf)
        FfiConverterByteArray.write(value.envelope, buf)
        FfiConverterByteArray.write(value.verifierPublicKey, buf)
    }
}
