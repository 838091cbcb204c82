/*
 * Lays out a device key pair as two length-prefixed byte arrays back to back, using
 * FfiConverterByteArray for each.
 */
package uniffi.account_ffi

import java.nio.ByteBuffer

/**
 * Fields are read back in write order: secret, then publicKey.
 */
object FfiConverterTypeDeviceKeypair: FfiConverterRustBuffer<DeviceKeypair> {
    override fun read(buf: ByteBuffer): DeviceKeypair {
        return DeviceKeypair(
            FfiConverterByteArray.read(buf),
            FfiConverterByteArray.read(buf),
        )
    }

    /**
     * For example, a 32-byte secret and a 32-byte public key need 36 + 36 = 72 bytes.
     */
    override fun allocationSize(value: DeviceKeypair) = (
            FfiConverterByteArray.allocationSize(value.secret) +
            FfiConverterByteArray.allocationSize(value.publicKey)
    )

    override fun write(value: DeviceKeypair, buf: ByteBuffer) {
        FfiConverterByteArray.write(value.secret, buf)
        FfiConverterByteArray.write(value.publicKey, buf)
    }
}
