package cloud.bradalin.photos.auth

/**
 * The account server's device-enrollment calls, as device pairing uses them. Implemented by
 * [cloud.bradalin.photos.network.AccountDeviceEnrollmentApi].
 */
interface DeviceEnrollmentApi {
    /** Registers this device's public key as a pending enrollment. */
    suspend fun enrollDevice(accessToken: String, devicePublicKeyB64: String, deviceName: String?): DeviceEnrollResult

    /** Approves a pending enrollment, handing over the master key sealed for that device. */
    suspend fun approveDevice(
        accessToken: String,
        enrollmentId: String,
        devicePublicKeyB64: String,
        envelopeB64: String,
        keyVersion: Int,
    )

    /** The enrollment's current state, or null when the server does not know it. */
    suspend fun getDeviceEnrollment(accessToken: String, enrollmentId: String): DeviceEnrollmentStatus?
}

/** A new enrollment: its id, the master key's version and its expiry in epoch seconds. */
class DeviceEnrollResult(
    val enrollmentId: String,
    val keyVersion: Int,
    val expiresAt: Long,
)

/** An enrollment's state; [envelopeB64] is set once it has been approved. */
class DeviceEnrollmentStatus(
    val enrollmentId: String,
    val status: String,
    val keyVersion: Int,
    val envelopeB64: String?,
)
