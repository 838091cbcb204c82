/*
 * Carries the same three fields and serialized names as MasterKeyEnvelopeRequest, so both types
 * share one wire shape.
 */
package cloud.bradalin.photos.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MasterKeyEnvelopeResponse(
    @SerialName("key_salt") val keySalt: String,
    val envelope: String,
    @SerialName("key_version") val keyVersion: Int,
)
