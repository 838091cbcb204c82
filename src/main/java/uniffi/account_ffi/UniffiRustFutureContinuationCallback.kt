/*
 * Declares the JNA callback type that the future poll bindings accept for native code to invoke.
 */
package uniffi.account_ffi

import com.sun.jna.Callback

internal interface UniffiRustFutureContinuationCallback : Callback {
    fun callback(
        `data`: Long,
        `pollResult`: Byte,
    )
}
