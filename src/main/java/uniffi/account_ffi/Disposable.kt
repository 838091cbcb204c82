/*
 * Gives implementers one release method, destroy, for callers to invoke once they are finished
 * with them.
 */
package uniffi.account_ffi

/**
 * Something holding native resources, released by destroy; see use in Account_ffi.kt.
 */
interface Disposable {
    fun destroy()
}
