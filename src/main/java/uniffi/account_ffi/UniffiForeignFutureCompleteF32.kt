/*
 * JNA completion callback: takes callback data and a by-value Float result.
 */
package uniffi.account_ffi

import com.sun.jna.Callback

internal interface UniffiForeignFutureCompleteF32: Callback {
    fun callback(`callbackData`: Long,`result`: UniffiForeignFutureResultF32.UniffiByValue)
}
