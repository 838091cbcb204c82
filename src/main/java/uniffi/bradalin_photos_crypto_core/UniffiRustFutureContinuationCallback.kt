/*
 * A JNA callback that native code calls with a data value and a poll result byte.
 */
package uniffi.bradalin_photos_crypto_core

internal interface UniffiRustFutureContinuationCallback: com.sun.jna.Callback {
    public fun callback(`data`: Long, `pollResult`: Byte,
    )
}
