/*
 * Serializable record visible only inside this module, whose short property names become the
 * serialized field names.
 */
package cloud.bradalin.photos.auth

import kotlinx.serialization.Serializable

@Serializable
internal data class PairingOfferPayload(
    val v: Int,
    val eid: String,
    val pk: String,
    val kv: Int,
)
