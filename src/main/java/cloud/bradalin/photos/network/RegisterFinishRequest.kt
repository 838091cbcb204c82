/*
 * Body pairing username and message; JSON keys match property names.
 */
package cloud.bradalin.photos.network

import kotlinx.serialization.Serializable

@Serializable
data class RegisterFinishRequest(
    val username: String,
    val message: String,
)
