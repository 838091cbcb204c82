/*
 * JNA completion callback: takes callback data and a by-value RustBuffer result struct.
 */
package uniffi.account_ffi

import com.sun.jna.Callback

internal interface UniffiForeignFutureCompleteRustBuffer: Callback {
    fun callback(`callbackData`: Long,`result`: UniffiForeignFutureResultRustBuffer.UniffiByValue)
}
