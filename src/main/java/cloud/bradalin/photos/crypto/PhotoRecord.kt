/*
 * Represents one photo's record for kotlinx.serialization, where @SerialName maps the snake_case
 * keys to Kotlin properties. Metadata and the optional thumbnail are kept as strings, each paired
 * with its own nonce string.
 */
package cloud.bradalin.photos.crypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * On decode, a property with a default (such as the thumbnail fields, rev or deleted) may be
 * missing from the input. Every other property, including status and created_at, must be present,
 * or decoding throws.
 */
@Serializable
data class PhotoRecord(
    @SerialName("photo_id") val photoId: String,
    @SerialName("asset_kind") val assetKind: AssetKind,
    val status: PhotoStatus,
    @SerialName("content_type") val contentType: String,
    @SerialName("size_bytes") val sizeBytes: Long,
    @SerialName("encrypted_metadata") val encryptedMetadata: String,
    @SerialName("metadata_nonce") val metadataNonce: String,
    @SerialName("encrypted_thumbnail") val encryptedThumbnail: String? = null,
    @SerialName("thumbnail_nonce") val thumbnailNonce: String? = null,
    @SerialName("encrypted_sha256") val encryptedSha256: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("uploaded_at") val uploadedAt: String? = null,
    val rev: Long? = null,
    @SerialName("schema_version") val schemaVersion: Int? = null,
    val deleted: Boolean = false,
    @SerialName("deleted_at") val deletedAt: String? = null,
    @SerialName("purge_after") val purgeAfter: String? = null,
    @SerialName("retention_days") val retentionDays: Int? = null,
)
