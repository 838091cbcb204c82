package cloud.bradalin.photos.auth

import kotlinx.serialization.Serializable

/** An IV and a ciphertext, both Base64-encoded. */
@Serializable
data class SealedSecret(
    val ivB64: String,
    val ciphertextB64: String,
)
