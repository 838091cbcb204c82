/*
 * Holds one pairing's identifiers, expiry and device key bytes; being a plain class, equality
 * compares references.
 */
package cloud.bradalin.photos.auth

class NewDevicePairing(
    val enrollmentId: String,
    val offerCode: String,
    val sas: String,
    val expiresAt: Long,
    val deviceSecret: ByteArray,
    val devicePublicKey: ByteArray,
)
