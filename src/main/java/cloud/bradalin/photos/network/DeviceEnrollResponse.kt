/*
 * Enrollment reply decoded by kotlinx.serialization, with three fields mapped from snake_case JSON
 * keys.
 */
package cloud.bradalin.photos.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so a missing key fails decoding.
 */
@Serializable
data class DeviceEnrollResponse(
    @SerialName("enrollment_id")
    val enrollmentId: String,
    val status: String,
    @SerialName("key_version")
    val keyVersion: Int,
    val sas: String,
    @SerialName("expires_at")
    val expiresAt: Long
)
