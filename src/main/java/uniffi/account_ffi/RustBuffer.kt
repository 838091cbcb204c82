/*
 * Mirrors a native byte buffer as a JNA structure whose capacity, len and data fields follow the
 * order the FieldOrder annotation fixes. The companion asks the native library to allocate or free
 * a buffer, checking the returned call status each time. It can also wrap an existing pointer
 * without allocating. asByteBuffer exposes the contents for decoding.
 */
package uniffi.account_ffi

import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.nio.ByteOrder

@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    @JvmField
    var capacity: Long = 0

    @JvmField
    var len: Long = 0

    @JvmField
    var data: Pointer? = null

    class ByValue: RustBuffer(), Structure.ByValue

    internal class ByReference: RustBuffer(), Structure.ByReference

    internal fun setValue(other: RustBuffer) {
        capacity = other.capacity
        len = other.len
        data = other.data
    }

    /**
     * Yields null when data is null; otherwise it covers len bytes from offset 0, set to
     * big-endian so multi-byte reads decode in that order.
     */
    internal fun asByteBuffer() =
        this.data?.getByteBuffer(0, len)?.also {
            it.order(ByteOrder.BIG_ENDIAN)
        }

    companion object {
        internal fun alloc(size: ULong = 0UL): RustBuffer.ByValue {
            val status = UniffiRustCallStatus()
            // Note: need to convert the size to a `Long` value to make this work with JVM.
            val value = UniffiLib.ffi_account_ffi_rustbuffer_alloc(size.toLong(), status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
            // The status is checked first, so a reported native failure surfaces before this
            // null-pointer check.
            if (value.data == null) {
                throw RuntimeException("RustBuffer.alloc() returned null data pointer (size=${size})")
            }
            return value
        }

        /**
         * Builds a by-value struct around an existing pointer without allocating, converting the
         * unsigned sizes to the JVM's signed Long.
         */
        internal fun create(capacity: ULong, len: ULong, data: Pointer?): RustBuffer.ByValue =
            RustBuffer.ByValue().apply {
                this.capacity = capacity.toLong()
                this.len = len.toLong()
                this.data = data
            }

        internal fun free(buf: RustBuffer.ByValue) {
            val status = UniffiRustCallStatus()
            UniffiLib.ffi_account_ffi_rustbuffer_free(buf, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }
}
