/*
 * Packs a RustBuffer and its call status into one JNA structure. uniffiSetValue takes the other
 * instance's buffer struct by reference, so after the call both describe the same native memory,
 * and that memory must be freed only once.
 */
package uniffi.account_ffi

import com.sun.jna.Structure

/**
 * Field order matches the native layout, and defaults give an empty buffer with a fresh call status.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultRustBuffer(
    @JvmField
    internal var `returnValue`: RustBuffer.ByValue = RustBuffer.ByValue(),
    @JvmField
    internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * callStatus is assigned by reference, so both structs then share one status object.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureResultRustBuffer) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

    /**
     * This subclass makes JNA pass the whole struct by value, copying both fields, rather than
     * passing a pointer to it.
     */
    class UniffiByValue(
        `returnValue`: RustBuffer.ByValue = RustBuffer.ByValue(),
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultRustBuffer(`returnValue`,`callStatus`,), Structure.ByValue
}
