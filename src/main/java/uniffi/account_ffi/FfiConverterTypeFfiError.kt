/*
 * Translates the four error variants to and from a tagged form. Reading returns the matching
 * exception with its message string, and writing puts only the variant's tag in the buffer.
 */
package uniffi.account_ffi

import java.nio.ByteBuffer

object FfiConverterTypeFfiError : FfiConverterRustBuffer<FfiException> {
    /**
     * A 4-byte tag from 1 to 4 picks the variant in declaration order, and one message string
     * follows it.
     */
    override fun read(buf: ByteBuffer): FfiException {
        // An unknown tag, such as 0 or 5, throws RuntimeException instead of producing an error
        // value.
        return when(buf.getInt()) {
            1 -> FfiException.InvalidKey(FfiConverterString.read(buf))
            2 -> FfiException.InvalidMessage(FfiConverterString.read(buf))
            3 -> FfiException.Protocol(FfiConverterString.read(buf))
            4 -> FfiException.Envelope(FfiConverterString.read(buf))
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: FfiException): ULong {
        // The size covers only the four-byte tag, which is all that write puts in the buffer.
        return 4UL
    }

    override fun write(value: FfiException, buf: ByteBuffer) {
        when(value) {
            is FfiException.InvalidKey -> buf.putInt(1)
            is FfiException.InvalidMessage -> buf.putInt(2)
            is FfiException.Protocol -> buf.putInt(3)
            is FfiException.Envelope -> buf.putInt(4)
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
