/*
 * Decodes a JSON object whose photos field holds a list of photo records.
 */
package cloud.bradalin.photos.crypto

import kotlinx.serialization.Serializable

@Serializable
data class PhotoListResponse(
    val photos: List<PhotoRecord>,
)
