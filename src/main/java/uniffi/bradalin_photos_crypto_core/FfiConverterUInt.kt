/*
 * Passes a UInt across as a signed Int with identical bits, and it takes 4 bytes in buffers.
 */
package uniffi.bradalin_photos_crypto_core

import java.nio.ByteBuffer

// FfiConverter for UInt
object FfiConverterUInt: FfiConverter<UInt, Int> {
    /**
     * Bits are reinterpreted, not range-checked: -1 lifts to 4294967295.
     */
    override fun lift(value: Int): UInt {
        return value.toUInt()
    }

    override fun read(buf: ByteBuffer): UInt {
        return lift(buf.getInt())
    }

    override fun lower(value: UInt): Int {
        return value.toInt()
    }

    override fun allocationSize(value: UInt): ULong = 4UL

    override fun write(value: UInt, buf: ByteBuffer) {
        buf.putInt(value.toInt())
    }
}
