/*
 * Converts RegistrationFinish to and from RustBuffer bytes as two consecutive byte arrays, with
 * message first and exportKey second.
 */
package uniffi.account_ffi

import java.nio.ByteBuffer

object FfiConverterTypeRegistrationFinish: FfiConverterRustBuffer<RegistrationFinish> {
    override fun read(buf: ByteBuffer): RegistrationFinish {
        // The first array read becomes message and the second becomes exportKey, mirroring write.
        return RegistrationFinish(
            FfiConverterByteArray.read(buf),
            FfiConverterByteArray.read(buf),
        )
    }

    /**
     * Total bytes that write emits for both arrays.
     */
    override fun allocationSize(value: RegistrationFinish) = (
            FfiConverterByteArray.allocationSize(value.message) +
            FfiConverterByteArray.allocationSize(value.exportKey)
    )

    override fun write(value: RegistrationFinish, buf: ByteBuffer) {
        FfiConverterByteArray.write(value.message, buf)
        FfiConverterByteArray.write(value.exportKey, buf)
    }
}
