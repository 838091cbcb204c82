/*
 * Data class of enrollment id, devicePublicKeyB64 and key version, compared by value.
 */
package cloud.bradalin.photos.auth

data class PairingOffer(
    val enrollmentId: String,
    val devicePublicKeyB64: String,
    val keyVersion: Int,
)
