/*
 * Data holder for three mutable byte arrays: message, sessionKey and exportKey.
 */
package uniffi.account_ffi

data class LoginFinish (
    var `message`: ByteArray, 
    var `sessionKey`: ByteArray, 
    var `exportKey`: ByteArray
) {
    companion object
}
