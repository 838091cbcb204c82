/*
 * Login-finish request body; loginId is sent on the wire as login_id.
 */
package cloud.bradalin.photos.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginFinishRequest(
    @SerialName("login_id") val loginId: String,
    val message: String,
)
