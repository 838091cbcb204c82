/*
 * Each call goes straight through to the account_ffi device-pairing bindings, changing at most the
 * result type or an Int to a UInt. The generated keypair's public key and an enrollment id feed
 * deviceAad and devicePairingSas. That AAD is given to both sealMasterKeyForDevice and
 * openDeviceEnvelope.
 */
package cloud.bradalin.photos.auth

import uniffi.account_ffi.FfiException

/**
 * [DevicePairingCrypto] backed by the `account_ffi` device-pairing bindings. This thin adapter
 * forwards to the in-process UniFFI bindings.
 */
class AccountDevicePairingService : DevicePairingCrypto {

    override fun generateDeviceKeypair(): DeviceKeypair {
        val keypair = uniffi.account_ffi.generateDeviceKeypair()
        // Copies the binding's secret and public key fields into the app's own DeviceKeypair type.
        return DeviceKeypair(secret = keypair.secret, publicKey = keypair.publicKey)
    }

    /**
     * keyVersion goes through toUInt, so a negative Int such as -1 becomes 4294967295 and is not
     * rejected here.
     */
    @Throws(FfiException::class)
    override fun deviceAad(enrollmentId: String, devicePublicKey: ByteArray, keyVersion: Int): ByteArray =
        uniffi.account_ffi.deviceAad(enrollmentId, devicePublicKey, keyVersion.toUInt())

    @Throws(FfiException::class)
    override fun sealMasterKeyForDevice(
        devicePublicKey: ByteArray,
        masterKey: ByteArray,
        aad: ByteArray,
    ): ByteArray = uniffi.account_ffi.sealMasterKeyForDevice(devicePublicKey, masterKey, aad)

    @Throws(FfiException::class)
    override fun openDeviceEnvelope(deviceSecret: ByteArray, envelope: ByteArray, aad: ByteArray): ByteArray =
        uniffi.account_ffi.openDeviceEnvelope(deviceSecret, envelope, aad)

    override fun devicePairingSas(enrollmentId: String, devicePublicKey: ByteArray): String =
        uniffi.account_ffi.devicePairingSas(enrollmentId, devicePublicKey)
}
