/*
 * Holds the body for creating a photo upload, with snake_case JSON keys; metadata always arrives
 * as an encrypted string with its nonce, while the thumbnail, hash and dedup fields are optional.
 */
package cloud.bradalin.photos.crypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaulted fields are left out of encoded JSON unless the Json instance sets encodeDefaults, so
 * null thumbnail fields and a false dedup flag may not be sent.
 */
@Serializable
data class PhotoCreateUploadRequest(
    @SerialName("asset_kind") val assetKind: AssetKind,
    @SerialName("content_type") val contentType: String,
    @SerialName("size_bytes") val sizeBytes: Long,
    @SerialName("encrypted_metadata") val encryptedMetadata: String,
    @SerialName("metadata_nonce") val metadataNonce: String,
    @SerialName("encrypted_thumbnail") val encryptedThumbnail: String? = null,
    @SerialName("thumbnail_nonce") val thumbnailNonce: String? = null,
    @SerialName("encrypted_sha256") val encryptedSha256: String? = null,
    @SerialName("dedup_content_addressed") val dedupContentAddressed: Boolean = false,
)
