package uniffi.account_ffi

/**
 * An X25519 key pair for a device being paired: the 32-byte secret and its public key.
 */
data class DeviceKeypair (
    var `secret`: kotlin.ByteArray, 
    var `publicKey`: kotlin.ByteArray, 
) {
    /**
     * Generated equals and hashCode compare these ByteArray fields by reference, not content.
     */
    companion object
}
