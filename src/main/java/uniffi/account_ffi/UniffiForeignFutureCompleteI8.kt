/*
 * JNA completion callback: takes callback data and a by-value I8 result struct.
 */
package uniffi.account_ffi

import com.sun.jna.Callback

internal interface UniffiForeignFutureCompleteI8: Callback {
    fun callback(`callbackData`: Long,`result`: UniffiForeignFutureResultI8.UniffiByValue)
}
