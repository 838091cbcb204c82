/*
 * JNA callback signature: takes a Long handle and returns nothing.
 */
package uniffi.account_ffi

import com.sun.jna.Callback

internal interface UniffiCallbackInterfaceFree: Callback {
    fun callback(`handle`: Long)
}
