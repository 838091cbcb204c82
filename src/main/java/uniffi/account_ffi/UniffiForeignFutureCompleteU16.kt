/*
 * JNA completion callback: takes callback data and a by-value U16 result struct.
 */
package uniffi.account_ffi

import com.sun.jna.Callback

internal interface UniffiForeignFutureCompleteU16: Callback {
    fun callback(`callbackData`: Long,`result`: UniffiForeignFutureResultU16.UniffiByValue)
}
