package cloud.bradalin.photos.vault

import cloud.bradalin.photos.auth.StoredKdfParams
import kotlinx.serialization.Serializable

/**
 * Persisted vault material: the biometric wrap ([biometricIv] + [biometricCiphertext]) and the
 * PIN wrap ([pinKdf], [pinEncryptedKey], [pinNonce], [pinSealed]). Every field is optional.
 */
@Serializable
data class StoredVaultEnvelope(
    val biometricIv: String? = null,
    val biometricCiphertext: String? = null,
    val pinKdf: StoredKdfParams? = null,
    val pinEncryptedKey: String? = null,
    val pinNonce: String? = null,
    val pinSealed: String? = null,
)
