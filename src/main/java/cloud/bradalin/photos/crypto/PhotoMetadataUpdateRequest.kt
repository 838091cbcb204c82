/*
 * Serializes an encrypted metadata string and its nonce under snake_case JSON keys, as a request
 * body.
 */
package cloud.bradalin.photos.crypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PhotoMetadataUpdateRequest(
    @SerialName("encrypted_metadata")
    val encryptedMetadata: String,
    @SerialName("metadata_nonce")
    val metadataNonce: String,
)
