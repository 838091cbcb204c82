/*
 * Holds an account id and an optional device id; because deviceId defaults to null, input without
 * device_id still deserializes.
 */
package cloud.bradalin.photos.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(
    @SerialName("account_id") val accountId: String,
    @SerialName("device_id") val deviceId: String? = null,
)
