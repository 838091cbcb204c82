/*
 * Adapts AccountApi to the DeviceEnrollmentApi interface. Each override wraps its arguments in a
 * request object and calls the matching AccountApi method with the access token. It then copies
 * the response fields into the auth-layer result types.
 */
package cloud.bradalin.photos.network

import cloud.bradalin.photos.auth.DeviceEnrollResult
import cloud.bradalin.photos.auth.DeviceEnrollmentApi
import cloud.bradalin.photos.auth.DeviceEnrollmentStatus

class AccountDeviceEnrollmentApi(private val api: AccountApi) : DeviceEnrollmentApi {
    override suspend fun enrollDevice(accessToken: String, devicePublicKeyB64: String, deviceName: String?): DeviceEnrollResult {
        val r = api.enrollDevice(accessToken, DeviceEnrollRequest(devicePublicKeyB64, deviceName))
        return DeviceEnrollResult(r.enrollmentId, r.keyVersion, r.expiresAt)
    }

    override suspend fun approveDevice(
        accessToken: String,
        enrollmentId: String,
        devicePublicKeyB64: String,
        envelopeB64: String,
        keyVersion: Int
    ) {
        // The value this call returns is not used, so this method reports nothing back to its
        // caller.
        api.approveDevice(
            accessToken,
            enrollmentId,
            DeviceApproveRequest(devicePublicKeyB64, envelopeB64, keyVersion)
        )
    }

    override suspend fun getDeviceEnrollment(accessToken: String, enrollmentId: String): DeviceEnrollmentStatus? {
        // A null lookup from AccountApi is passed on as null, not raised as an error.
        val r = api.getDeviceEnrollment(accessToken, enrollmentId) ?: return null
        return DeviceEnrollmentStatus(r.enrollmentId, r.status, r.keyVersion, r.envelope)
    }
}
