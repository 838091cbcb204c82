/*
 * Converts LoginStart to and from RustBuffer bytes as two consecutive byte arrays, with message
 * first and state second.
 */
package uniffi.account_ffi

import java.nio.ByteBuffer

object FfiConverterTypeLoginStart: FfiConverterRustBuffer<LoginStart> {
    override fun read(buf: ByteBuffer): LoginStart {
        // The first array read becomes message, so the read order must mirror the write order
        // below.
        return LoginStart(
            FfiConverterByteArray.read(buf),
            FfiConverterByteArray.read(buf),
        )
    }

    override fun allocationSize(value: LoginStart) = (
            FfiConverterByteArray.allocationSize(value.message) +
            FfiConverterByteArray.allocationSize(value.state)
    )

    override fun write(value: LoginStart, buf: ByteBuffer) {
        FfiConverterByteArray.write(value.message, buf)
        FfiConverterByteArray.write(value.state, buf)
    }
}
