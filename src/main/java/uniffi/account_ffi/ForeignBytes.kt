/*
 * Describes a byte region owned by the JVM as a length and pointer pair, in a JNA structure that
 * can be passed by value.
 */
package uniffi.account_ffi

import com.sun.jna.Pointer
import com.sun.jna.Structure

/**
 * Bytes owned by the JVM side, passed by value to rustbuffer_from_bytes, which copies them.
 */
@Structure.FieldOrder("len", "data")
internal open class ForeignBytes : Structure() {
    @JvmField var len: Int = 0
    @JvmField var data: Pointer? = null

    internal class ByValue : ForeignBytes(), Structure.ByValue
}
