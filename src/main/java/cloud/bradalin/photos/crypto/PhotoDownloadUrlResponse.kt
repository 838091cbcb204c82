/*
 * Decodes one photo record with its download URL and expiry; snake_case JSON keys map to camelCase
 * properties.
 */
package cloud.bradalin.photos.crypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PhotoDownloadUrlResponse(
    val photo: PhotoRecord,
    @SerialName("download_url") val downloadUrl: String,
    @SerialName("expires_at") val expiresAt: String,
)
