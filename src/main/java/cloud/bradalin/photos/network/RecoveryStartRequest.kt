/*
 * Serializable recovery start data; both fields use their own property names as JSON keys.
 */
package cloud.bradalin.photos.network

import kotlinx.serialization.Serializable

@Serializable
data class RecoveryStartRequest(
    val username: String,
    val message: String,
)
