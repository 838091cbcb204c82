/*
 * Stateless singleton marker object with no members.
 */
package uniffi.account_ffi

internal object NoHandle
