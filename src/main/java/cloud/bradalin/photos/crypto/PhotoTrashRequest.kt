/*
 * Carries an optional retention period as a JSON request body.
 */
package cloud.bradalin.photos.crypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When retention_days is absent from decoded JSON, the value is null.
 */
@Serializable
data class PhotoTrashRequest(
    @SerialName("retention_days") val retentionDays: Int? = null,
)
