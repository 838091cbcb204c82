package cloud.bradalin.photos.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An enrollment as the server reports it; envelope stays null until it is approved.
 */
@Serializable
data class DeviceEnrollmentInfoResponse(
    @SerialName("enrollment_id") val enrollmentId: String,
    val status: String,
    @SerialName("key_version") val keyVersion: Int,
    val envelope: String? = null,
)
