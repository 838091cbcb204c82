/*
 * Serializable request body carrying an encrypted folder name and its nonce under snake_case JSON
 * keys.
 */
package cloud.bradalin.photos.crypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FolderCreateRequest(
    @SerialName("encrypted_name") val encryptedName: String,
    @SerialName("name_nonce") val nameNonce: String,
)
