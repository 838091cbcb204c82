/*
 * Holds an encrypted master key and its nonce as two mutable strings.
 */
package uniffi.bradalin_photos_crypto_core

data class WrappedMasterKey (
    var `encryptedMasterKey`: kotlin.String, 
    var `masterKeyNonce`: kotlin.String
) {
    companion object
}
