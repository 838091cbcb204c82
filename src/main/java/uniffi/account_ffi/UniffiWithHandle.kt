/*
 * Declares an empty singleton object with no members or state.
 */
package uniffi.account_ffi

object UniffiWithHandle
