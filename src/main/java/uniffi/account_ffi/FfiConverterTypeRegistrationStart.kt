/*
 * Converts RegistrationStart to and from RustBuffer bytes as two consecutive byte arrays, with
 * message first and state second.
 */
package uniffi.account_ffi

import java.nio.ByteBuffer

object FfiConverterTypeRegistrationStart: FfiConverterRustBuffer<RegistrationStart> {
    override fun read(buf: ByteBuffer): RegistrationStart {
        // Arrays are read positionally, in the same order that write uses below.
        return RegistrationStart(
            FfiConverterByteArray.read(buf),
            FfiConverterByteArray.read(buf),
        )
    }

    /**
     * Combined encoded size of both arrays, used to size the buffer.
     */
    override fun allocationSize(value: RegistrationStart) = (
            FfiConverterByteArray.allocationSize(value.message) +
            FfiConverterByteArray.allocationSize(value.state)
    )

    override fun write(value: RegistrationStart, buf: ByteBuffer) {
        FfiConverterByteArray.write(value.message, buf)
        FfiConverterByteArray.write(value.state, buf)
    }
}
