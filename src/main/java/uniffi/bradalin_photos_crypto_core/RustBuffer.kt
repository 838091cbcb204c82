/*
 * Mirrors a native byte buffer and wraps the library's allocate and free calls, checking each
 * call's status. Other code then reads it through a big-endian ByteBuffer view, bounded by len.
 */
package uniffi.bradalin_photos_crypto_core

import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.nio.ByteOrder

/**
 * A byte buffer owned by the native side. JNA lays out fields in this order, so it must match the
 * native struct exactly.
 */
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    // Note: `capacity` and `len` are actually `ULong` values, but JVM only supports signed values.
    @JvmField var capacity: Long = 0
    /**
     * len is the number of bytes in use and never exceeds capacity. asByteBuffer exposes only the
     * first len bytes.
     */
    @JvmField var len: Long = 0
    @JvmField var data: Pointer? = null

    class ByValue: RustBuffer(), Structure.ByValue
    class ByReference: RustBuffer(), Structure.ByReference

    /**
     * A view of native memory, not a copy, and null when data is null; it must not outlive free().
     */
    fun asByteBuffer() =
        this.data?.getByteBuffer(0, this.len)?.also {
            // Big-endian order matches the order lowerIntoRustBuffer writes in, so multi-byte
            // values such as the length prefix read back unchanged.
            it.order(ByteOrder.BIG_ENDIAN)
        }

    companion object {
        internal fun alloc(size: ULong = 0UL): RustBuffer.ByValue {
            val status = UniffiRustCallStatus()
            // Note: need to convert the size to a `Long` value to make this work with JVM.
            val value = UniffiLib.ffi_bradalin_photos_crypto_core_rustbuffer_alloc(size.toLong(), status)
            // The call status is checked before the pointer, so a failed call is reported through
            // the status check first.
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
            // A null pointer is refused even after a successful call, because lowerIntoRustBuffer
            // dereferences data with !!.
            if (value.data == null) {
                throw RuntimeException("RustBuffer.alloc() returned null data pointer (size=${size})")
            }
            return value
        }

        /**
         * Returns the memory to the native side. Any ByteBuffer obtained from asByteBuffer must
         * not be used after this.
         */
        internal fun free(buf: RustBuffer.ByValue) {
            val status = UniffiRustCallStatus()
            UniffiLib.ffi_bradalin_photos_crypto_core_rustbuffer_free(buf, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }
}
