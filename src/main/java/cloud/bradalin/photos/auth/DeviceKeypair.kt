package cloud.bradalin.photos.auth

/**
 * A device's X25519 key pair; the caller owns [secret] and wipes it.
 */
class DeviceKeypair(
    val secret: ByteArray,
    val publicKey: ByteArray,
)
