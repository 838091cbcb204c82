/*
 * Models the serialized reply that gives a photo record and the URL, method and form fields for
 * uploading it.
 */
package cloud.bradalin.photos.crypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only photo and expires_at are required in the input; every other field falls back to its
 * default.
 */
@Serializable
data class PhotoUploadUrlResponse(
    val photo: PhotoRecord,
    @SerialName("upload_url")
    val uploadUrl: String? = null,
    @SerialName("upload_method")
    val uploadMethod: String = "POST",
    @SerialName("upload_fields")
    val uploadFields: Map<String, String> = emptyMap(),
    @SerialName("expires_at")
    val expiresAt: String,
    val deduplicated: Boolean = false,
)
