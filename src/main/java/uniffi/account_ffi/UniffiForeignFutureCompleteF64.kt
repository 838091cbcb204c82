/*
 * JNA completion callback: takes callback data and a by-value Double result.
 */
package uniffi.account_ffi

import com.sun.jna.Callback

internal interface UniffiForeignFutureCompleteF64: Callback {
    fun callback(`callbackData`: Long,`result`: UniffiForeignFutureResultF64.UniffiByValue)
}
