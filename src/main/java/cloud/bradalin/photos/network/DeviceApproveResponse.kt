/*
 * JSON reply to a device approval; the enrollment id and approval time use snake_case keys.
 */
package cloud.bradalin.photos.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceApproveResponse(
    @SerialName("enrollment_id") val enrollmentId: String,
    val status: String,
    @SerialName("approved_at") val approvedAt: Long
)
