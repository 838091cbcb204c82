/*
 * JNA callback signature: takes a Long handle and returns a Long.
 */
package uniffi.account_ffi

import com.sun.jna.Callback

internal interface UniffiCallbackInterfaceClone: Callback {
    fun callback(`handle`: Long): Long
}
