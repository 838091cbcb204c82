package cloud.bradalin.photos.auth

/**
 * The crypto device pairing needs. Implemented by [AccountDevicePairingService].
 */
interface DevicePairingCrypto {
    fun generateDeviceKeypair(): DeviceKeypair

    /** Associated data binding an envelope to the enrollment, the device key and the key version. */
    fun deviceAad(enrollmentId: String, devicePublicKey: ByteArray, keyVersion: Int): ByteArray

    /** Seals [masterKey] to [devicePublicKey] under [aad]. */
    fun sealMasterKeyForDevice(devicePublicKey: ByteArray, masterKey: ByteArray, aad: ByteArray): ByteArray

    /** Opens what [sealMasterKeyForDevice] sealed; throws when the key or [aad] do not match. */
    fun openDeviceEnvelope(deviceSecret: ByteArray, envelope: ByteArray, aad: ByteArray): ByteArray

    /** The six-digit code both devices show for the user to compare. */
    fun devicePairingSas(enrollmentId: String, devicePublicKey: ByteArray): String
}
