/*
 * Serializable login start payload whose username and message fields keep their own names when
 * serialized.
 */
package cloud.bradalin.photos.network

import kotlinx.serialization.Serializable

@Serializable
data class LoginStartRequest(
    val username: String,
    val message: String
)
