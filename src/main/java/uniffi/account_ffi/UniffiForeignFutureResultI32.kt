/*
 * Packs an Int return value and its call status into one JNA structure, so a single struct carries
 * both. uniffiSetValue fills this instance from another one.
 */
package uniffi.account_ffi

import com.sun.jna.Structure

/**
 * Field order matches the native layout, and defaults give zero with a fresh call status.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultI32(
    @JvmField
    internal var `returnValue`: Int = 0,
    @JvmField
    internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * callStatus is assigned by reference, so both structs then share one status object.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureResultI32) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

    /**
     * This subclass makes JNA pass the whole struct by value, copying both fields, rather than
     * passing a pointer to it.
     */
    class UniffiByValue(
        `returnValue`: Int = 0,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultI32(`returnValue`,`callStatus`,), Structure.ByValue
}
