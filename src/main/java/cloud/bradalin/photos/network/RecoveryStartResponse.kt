/*
 * Recovery start reply; snake_case keys map via SerialName, and all four fields are required, so a
 * missing key fails decoding.
 */
package cloud.bradalin.photos.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RecoveryStartResponse(
    @SerialName("recovery_id") val recoveryId: String,
    @SerialName("recovery_salt") val recoverySalt: String,
    val envelope: String,
    val message: String,
)
