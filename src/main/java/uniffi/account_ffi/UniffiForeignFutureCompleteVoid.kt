/*
 * JNA completion callback: takes callback data and a by-value Void result struct.
 */
package uniffi.account_ffi

import com.sun.jna.Callback

internal interface UniffiForeignFutureCompleteVoid: Callback {
    fun callback(`callbackData`: Long,`result`: UniffiForeignFutureResultVoid.UniffiByValue)
}
