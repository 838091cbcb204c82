/*
 * Packs a return value and its call status into one JNA structure. The value is held in a signed
 * Byte, so an unsigned 8-bit value of 255 reads as -1 here.
 */
package uniffi.account_ffi

import com.sun.jna.Structure

/**
 * Field order matches the native layout, and defaults give zero with a fresh call status.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultU8(
    @JvmField
    internal var `returnValue`: Byte = 0.toByte(),
    @JvmField
    internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * callStatus is assigned by reference, so both structs then share one status object.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureResultU8) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

    /**
     * This subclass makes JNA pass the whole struct by value, copying both fields, rather than
     * passing a pointer to it.
     */
    class UniffiByValue(
        `returnValue`: Byte = 0.toByte(),
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultU8(`returnValue`,`callStatus`,), Structure.ByValue
}
