/*
 * Serializes a LoginFinish record as three byte arrays laid one after another in a buffer, and
 * reads it back with the same three calls. Each field's own converter does its part of reading,
 * writing and sizing.
 */
package uniffi.account_ffi

import java.nio.ByteBuffer

/**
 * Fields are read back in write order: message, sessionKey, exportKey.
 */
object FfiConverterTypeLoginFinish: FfiConverterRustBuffer<LoginFinish> {
    override fun read(buf: ByteBuffer): LoginFinish {
        return LoginFinish(
            FfiConverterByteArray.read(buf),
            FfiConverterByteArray.read(buf),
            FfiConverterByteArray.read(buf),
        )
    }

    /**
     * Adds up what each field's converter reports. The total covers what write() puts down as long
     * as each per-field size covers its own field.
     */
    override fun allocationSize(value: LoginFinish) = (
            FfiConverterByteArray.allocationSize(value.message) +
            FfiConverterByteArray.allocationSize(value.sessionKey) +
            FfiConverterByteArray.allocationSize(value.exportKey)
    )

    override fun write(value: LoginFinish, buf: ByteBuffer) {
        FfiConverterByteArray.write(value.message, buf)
        FfiConverterByteArray.write(value.sessionKey, buf)
        FfiConverterByteArray.write(value.exportKey, buf)
    }
}
