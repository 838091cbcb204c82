package cloud.bradalin.photos.auth

/**
 * The master key wrapped under a key-encryption key derived from the export key and [keySaltB64];
 * both byte fields are Base64-encoded.
 */
data class MasterKeyEnvelope(
    val keySaltB64: String,
    val envelopeB64: String,
    val keyVersion: Int,
)
