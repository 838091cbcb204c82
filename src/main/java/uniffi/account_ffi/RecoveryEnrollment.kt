package uniffi.account_ffi

/**
 * Enrollment output for the recovery feature.
 */
data class RecoveryEnrollment (
    var `recoverySalt`: kotlin.ByteArray, 
    var `envelope`: kotlin.ByteArray, 
    var `verifierPublicKey`: kotlin.ByteArray, 
) {
    /**
     * Generated equals and hashCode compare these ByteArray fields by reference, not content.
     */
    companion object
}
