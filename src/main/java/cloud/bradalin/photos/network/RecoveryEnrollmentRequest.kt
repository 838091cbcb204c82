/*
 * Serializable recovery enrollment data; recoverySalt and verifierPublicKey map to snake_case JSON
 * keys, while envelope keeps its property name.
 */
package cloud.bradalin.photos.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RecoveryEnrollmentRequest(
    @SerialName("recovery_salt") val recoverySalt: String,
    val envelope: String,
    @SerialName("verifier_public_key") val verifierPublicKey: String,
)
