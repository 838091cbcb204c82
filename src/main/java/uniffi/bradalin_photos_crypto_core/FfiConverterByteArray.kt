/*
 * Encodes a byte array as an Int length followed by the raw bytes. A 3-byte array therefore takes
 * 4 + 3 = 7 bytes, and allocationSize is exact rather than an estimate.
 */
package uniffi.bradalin_photos_crypto_core

import java.nio.ByteBuffer

/**
 * A ByteArray crosses as a 4-byte length followed by the bytes, at the top level as well.
 */
object FfiConverterByteArray: FfiConverterRustBuffer<ByteArray> {
    override fun read(buf: ByteBuffer): ByteArray {
        val len = buf.getInt()
        val byteArr = ByteArray(len)
        buf.get(byteArr)
        return byteArr
    }

    override fun allocationSize(value: ByteArray): ULong {
        return 4UL + value.size.toULong()
    }

    override fun write(value: ByteArray, buf: ByteBuffer) {
        buf.putInt(value.size)
        buf.put(value)
    }
}
