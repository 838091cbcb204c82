/*
 * Carries only a call status in a JNA structure, for results that have no value. UniffiByValue
 * passes it whole rather than by pointer.
 */
package uniffi.account_ffi

import com.sun.jna.Structure

/**
 * No return value: only the call status crosses.
 */
@Structure.FieldOrder("callStatus")
internal open class UniffiForeignFutureResultVoid(
    @JvmField
    internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * Takes the other struct's status object itself rather than copying its fields, so both
     * instances then share it.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureResultVoid) {
        `callStatus` = other.`callStatus`
    }

    class UniffiByValue(
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultVoid(`callStatus`,), Structure.ByValue
}
