/*
 * JSON body for approving a device; the public key and version use snake_case keys.
 */
package cloud.bradalin.photos.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceApproveRequest(
    @SerialName("device_public_key") val devicePublicKey: String,
    val envelope: String,
    @SerialName("key_version") val keyVersion: Int
)
