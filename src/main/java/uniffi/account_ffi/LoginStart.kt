/*
 * Data holder that pairs two mutable byte arrays, message and state.
 */
package uniffi.account_ffi

data class LoginStart (
    var `message`: ByteArray, 
    var `state`: ByteArray
) {
    companion object
}
