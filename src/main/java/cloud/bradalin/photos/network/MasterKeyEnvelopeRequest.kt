/*
 * Holds a master key envelope with its salt and version for serialization; keySalt and keyVersion
 * are written under the snake_case names key_salt and key_version.
 */
package cloud.bradalin.photos.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MasterKeyEnvelopeRequest(
    @SerialName("key_salt") val keySalt: String,
    val envelope: String,
    @SerialName("key_version") val keyVersion: Int,
)
