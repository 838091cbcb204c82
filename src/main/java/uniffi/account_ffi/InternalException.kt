/*
 * Internal exception type that carries only a message string.
 */
package uniffi.account_ffi

internal class InternalException(message: String) : kotlin.Exception(message)
