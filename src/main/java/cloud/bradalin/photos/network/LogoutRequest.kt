/*
 * Serializable logout payload holding one refresh token, serialized under the key refresh_token.
 */
package cloud.bradalin.photos.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LogoutRequest(
    @SerialName("refresh_token") val refreshToken: String
)
