/*
 * Data class grouping three strings: recovery salt, envelope and verifier public key.
 */
package cloud.bradalin.photos.auth

data class RecoveryMaterial(
    val recoverySaltB64: String,
    val envelopeB64: String,
    val verifierPublicKeyB64: String,
)
