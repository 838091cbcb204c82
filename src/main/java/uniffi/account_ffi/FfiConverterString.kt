/*
 * Converts strings to and from UTF-8 in two layouts that differ only in where the length is kept.
 * Both encodings go through toUtf8, so malformed text fails the same way in either layout.
 */
package uniffi.account_ffi

import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction

/**
 * A top-level String crosses as raw UTF-8 with its length in RustBuffer.len; inside a buffer it
 * has a 4-byte length prefix.
 */
object FfiConverterString: FfiConverter<String, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue): String {
        try {
            // RustBuffer.len gives the byte count, and the buffer is freed even when decoding
            // fails.
            val byteArr = ByteArray(value.len.toInt())
            value.asByteBuffer()!!.get(byteArr)
            return byteArr.toString(Charsets.UTF_8)
        } finally {
            RustBuffer.free(value)
        }
    }

    override fun read(buf: ByteBuffer): String {
        val len = buf.getInt()
        val byteArr = ByteArray(len)
        buf.get(byteArr)
        return byteArr.toString(Charsets.UTF_8)
    }

    // A lone surrogate throws instead of being replaced.
    fun toUtf8(value: String): ByteBuffer {
        return Charsets.UTF_8.newEncoder().run {
            onMalformedInput(CodingErrorAction.REPORT)
            encode(CharBuffer.wrap(value))
        }
    }

    override fun lower(value: String): RustBuffer.ByValue {
        val byteBuf = toUtf8(value)
        // The allocation is exactly the encoded byte count, with no length prefix, unlike the
        // worst-case figure from allocationSize.
        val rbuf = RustBuffer.alloc(byteBuf.limit().toULong())
        rbuf.asByteBuffer()!!.put(byteBuf)
        return rbuf
    }

    // At most 3 UTF-8 bytes per UTF-16 unit, plus the length.
    override fun allocationSize(value: String): ULong {
        val sizeForLength = 4UL
        // For example, "héllo" has 5 units and reserves 4 + 15 = 19 bytes, while its UTF-8 form
        // needs only 6.
        val sizeForString = value.length.toULong() * 3UL
        return sizeForLength + sizeForString
    }

    override fun write(value: String, buf: ByteBuffer) {
        val byteBuf = toUtf8(value)
        // The prefix is the UTF-8 byte count taken from limit, not the character count.
        buf.putInt(byteBuf.limit())
        buf.put(byteBuf)
    }
}
