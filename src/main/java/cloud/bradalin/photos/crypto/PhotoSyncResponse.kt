/*
 * Describes one page of photo sync changes, read from snake_case JSON keys.
 */
package cloud.bradalin.photos.crypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing has_more decodes as false, and a missing schema_version as 1.
 */
@Serializable
data class PhotoSyncResponse(
    val changes: List<PhotoSyncChange>,
    @SerialName("next_cursor") val nextCursor: Long,
    @SerialName("has_more") val hasMore: Boolean = false,
    @SerialName("schema_version") val schemaVersion: Int = 1,
)
