/*
 * Request body encoded by kotlinx.serialization with snake_case keys; deviceName may be omitted
 * and defaults to null.
 */
package cloud.bradalin.photos.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceEnrollRequest(
    @SerialName("device_public_key")
    val devicePublicKey: String,
    @SerialName("device_name")
    val deviceName: String? = null
)
