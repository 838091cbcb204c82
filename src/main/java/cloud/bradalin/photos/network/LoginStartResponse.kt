/*
 * Serializable login start reply whose loginId is read from the key login_id, while message keeps
 * its name.
 */
package cloud.bradalin.photos.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginStartResponse(
    @SerialName("login_id") val loginId: String,
    val message: String
)
