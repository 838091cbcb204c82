/*
 * Pairs a Long handle with a nullable callback in a JNA structure, laid out handle then free as
 * the FieldOrder annotation fixes.
 */
package uniffi.account_ffi

import com.sun.jna.Structure

@Structure.FieldOrder("handle", "free")
internal open class UniffiForeignFutureDroppedCallbackStruct(
    @JvmField
    internal var `handle`: Long = 0.toLong(),
    @JvmField
    internal var `free`: UniffiForeignFutureDroppedCallback? = null,
) : Structure() {
    internal fun uniffiSetValue(other: UniffiForeignFutureDroppedCallbackStruct) {
        `handle` = other.`handle`
        `free` = other.`free`
    }

    /**
     * By-value subclass, so JNA passes the struct's contents rather than a pointer to it.
     */
    class UniffiByValue(
        `handle`: Long = 0.toLong(),
        `free`: UniffiForeignFutureDroppedCallback? = null,
    ): UniffiForeignFutureDroppedCallbackStruct(`handle`,`free`,), Structure.ByValue
}
