/*
 * Serializable enrollment result whose account_id and updated_at JSON keys fill accountId and
 * updatedAt.
 */
package cloud.bradalin.photos.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RecoveryEnrollmentResponse(
    @SerialName("account_id") val accountId: String,
    @SerialName("updated_at") val updatedAt: Long,
)
