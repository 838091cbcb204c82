/*
 * Packs a return value and its call status into one JNA structure. The value is held in a signed
 * Short, so an unsigned 16-bit value of 65535 reads as -1 here.
 */
package uniffi.account_ffi

import com.sun.jna.Structure

/**
 * Field order matches the native layout, and defaults give zero with a fresh call status.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultU16(
    @JvmField
    internal var `returnValue`: Short = 0.toShort(),
    @JvmField
    internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * callStatus is assigned by reference, so both structs then share one status object.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureResultU16) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

    /**
     * This subclass makes JNA pass the whole struct by value, copying both fields, rather than
     * passing a pointer to it.
     */
    class UniffiByValue(
        `returnValue`: Short = 0.toShort(),
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultU16(`returnValue`,`callStatus`,), Structure.ByValue
}
