/*
 * Runs two-sided device pairing. A new device makes a keypair, enrolls it with the server, and
 * shows an offer code and a SAS. A signed-in device decodes that offer and checks the SAS the user
 * types against one it derives itself. It then seals the master key to the new device's public key
 * and submits the envelope. The new device polls the enrollment until an envelope appears and
 * opens it with its secret. Both sides build the same AAD from enrollment id, public key and key
 * version, so the envelope only opens when those three agree.
 */
package cloud.bradalin.photos.auth

import cloud.bradalin.photos.util.Base64Codec
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json

const val PAIRING_APPROVED: String = "approved"
const val PAIRING_CONSUMED: String = "pairing_consumed"
const val PAIRING_EXPIRED: String = "pairing_expired"
const val PAIRING_OFFER_PREFIX: String = "hphpair1."
const val PAIRING_PENDING: String = "pending"
const val SAS_MISMATCH: String = "sas_mismatch"
const val SAS_REQUIRED: String = "sas_required"

private val offerJson = Json { ignoreUnknownKeys = true }

fun encodePairingOffer(offer: PairingOffer): String {
    // The key is decoded and re-encoded as URL-safe Base64, so the payload carries pk in the form
    // decodePairingOffer reads back with decodeUrl.
    val normalizedPk = Base64Codec.encodeUrl(Base64Codec.decode(offer.devicePublicKeyB64))
    val payload = PairingOfferPayload(
        v = 1,
        eid = offer.enrollmentId,
        pk = normalizedPk,
        kv = offer.keyVersion,
    )
    val json = offerJson.encodeToString(PairingOfferPayload.serializer(), payload)
    return PAIRING_OFFER_PREFIX + Base64Codec.encodeUrl(json.toByteArray(StandardCharsets.UTF_8))
}

fun decodePairingOffer(code: String): PairingOffer? {
    if (!code.startsWith(PAIRING_OFFER_PREFIX)) return null
    val payload = try {
        val raw = String(Base64Codec.decodeUrl(code.removePrefix(PAIRING_OFFER_PREFIX)), StandardCharsets.UTF_8)
        offerJson.decodeFromString(PairingOfferPayload.serializer(), raw)
    } catch (_: Exception) {
        return null
    }
    // Only version 1 payloads with a non-blank id and key and a key version of at least 1 are
    // accepted. Anything else yields null rather than an exception.
    if (payload.v != 1 || payload.eid.isBlank() || payload.pk.isBlank() || payload.kv < 1) {
        return null
    }
    val publicKey = try {
        Base64Codec.decodeUrl(payload.pk)
    } catch (_: Exception) {
        return null
    }
    // Only the length is checked here. An all-zero key still passes and is refused later by
    // approveDevicePairing.
    if (publicKey.size != 32) {
        return null
    }
    // The key comes back as standard Base64 and the id is trimmed, matching the form
    // startNewDevicePairing puts into PairingOffer.
    return PairingOffer(
        enrollmentId = payload.eid.trim(),
        devicePublicKeyB64 = Base64Codec.encode(publicKey),
        keyVersion = payload.kv,
    )
}

suspend fun startNewDevicePairing(
    api: DeviceEnrollmentApi,
    accessToken: String,
    primitives: DevicePairingCrypto,
    deviceName: String? = null,
): NewDevicePairing {
    // The secret lives only in the returned NewDevicePairing. The caller must keep that object
    // until completion, because it is the only way to open the envelope.
    val generated = primitives.generateDeviceKeypair()
    val publicKeyB64 = Base64Codec.encode(generated.publicKey)
    val enrolled = api.enrollDevice(accessToken, publicKeyB64, deviceName)
    val sas = primitives.devicePairingSas(enrolled.enrollmentId, generated.publicKey)
    return NewDevicePairing(
        enrollmentId = enrolled.enrollmentId,
        offerCode = encodePairingOffer(
            PairingOffer(
                enrollmentId = enrolled.enrollmentId,
                devicePublicKeyB64 = publicKeyB64,
                keyVersion = enrolled.keyVersion,
            ),
        ),
        sas = sas,
        expiresAt = enrolled.expiresAt,
        deviceSecret = generated.secret,
        devicePublicKey = generated.publicKey,
    )
}

private fun aadFor(
    crypto: DevicePairingCrypto,
    enrollmentId: String,
    devicePublicKey: ByteArray,
    keyVersion: Int,
): ByteArray = crypto.deviceAad(enrollmentId, devicePublicKey, keyVersion)

suspend fun completeNewDevicePairing(
    api: DeviceEnrollmentApi,
    accessToken: String,
    pairing: NewDevicePairing,
    crypto: DevicePairingCrypto,
): PairingCompletion {
    // An enrollment the server no longer returns is treated as expired.
    val status = api.getDeviceEnrollment(accessToken, pairing.enrollmentId)
        ?: throw DevicePairingException(PAIRING_EXPIRED)
    return when {
        // Pending is checked first, so a pending status that already has an envelope still polls
        // again.
        status.status == PAIRING_PENDING -> PairingCompletion.Pending
        status.envelopeB64 != null -> {
            // Uses the server's id and key version but the locally held public key. Any mismatch
            // makes opening fail.
            val aad = aadFor(crypto, status.enrollmentId, pairing.devicePublicKey, status.keyVersion)
            val master = try {
                crypto.openDeviceEnvelope(
                    deviceSecret = pairing.deviceSecret,
                    envelope = Base64Codec.decode(status.envelopeB64),
                    aad = aad,
                )
            } catch (_: Exception) {
                // Every failure to open is reported as consumed.
                throw DevicePairingException(PAIRING_CONSUMED)
            }
            try {
                PairingCompletion.Approved(Base64Codec.encode(master))
            } finally {
                // Only the raw key bytes are zeroed. The Base64 copy in Approved survives.
                master.fill(0)
            }
        }
        // Approved without an envelope means it was already collected. Any other status keeps
        // polling.
        status.status == PAIRING_APPROVED -> throw DevicePairingException(PAIRING_CONSUMED)
        else -> PairingCompletion.Pending
    }
}

suspend fun waitForNewDevicePairing(
    api: DeviceEnrollmentApi,
    accessToken: String,
    pending: NewDevicePairing,
    primitives: DevicePairingCrypto,
    intervalMs: Long = 2_000L,
    now: () -> Long = { System.currentTimeMillis() / 1000L },
    sleep: suspend (Long) -> Unit = { delay(it) },
    onPending: () -> Unit = {},
): String {
    while (true) {
        when (val completion = completeNewDevicePairing(api, accessToken, pending, primitives)) {
            is PairingCompletion.Approved -> return completion.masterKeyB64
            PairingCompletion.Pending -> {
                // Stop once the next poll would land after the enrollment expiry.
                if (now() + (intervalMs / 1000L) > pending.expiresAt) {
                    throw DevicePairingException(PAIRING_EXPIRED)
                }
                onPending()
                sleep(intervalMs)
            }
        }
    }
}

suspend fun approveDevicePairing(
    api: DeviceEnrollmentApi,
    accessToken: String,
    masterKeyB64: String,
    offer: PairingOffer,
    primitives: DevicePairingCrypto,
    expectedSas: String,
) {
    val devicePublicKey = Base64Codec.decode(offer.devicePublicKeyB64)
    // Wrong-length or all-zero keys are reported as a SAS mismatch.
    if (!isUsableDevicePublicKey(devicePublicKey)) {
        throw DevicePairingException(SAS_MISMATCH)
    }
    // A typed "123 456" becomes "123456". Exactly six digits are required after stripping.
    val normalizedExpected = expectedSas.filter { it.isDigit() }
    if (normalizedExpected.length != 6) {
        throw DevicePairingException(SAS_REQUIRED)
    }
    val derivedSas = primitives.devicePairingSas(offer.enrollmentId, devicePublicKey)
    // The SAS is derived from the offer's own id and key, so a match ties the user's code to this
    // exact enrollment and key.
    if (normalizedExpected != derivedSas) throw DevicePairingException(SAS_MISMATCH)
    val master = Base64Codec.decode(masterKeyB64)
    try {
        val aad = aadFor(primitives, offer.enrollmentId, devicePublicKey, offer.keyVersion)
        val envelope = primitives.sealMasterKeyForDevice(
            devicePublicKey = devicePublicKey,
            masterKey = master,
            aad = aad,
        )
        try {
        api.approveDevice(
            accessToken = accessToken,
            enrollmentId = offer.enrollmentId,
            devicePublicKeyB64 = offer.devicePublicKeyB64,
            envelopeB64 = Base64Codec.encode(envelope),
            keyVersion = offer.keyVersion,
        )
        } finally {
            // The sealed envelope is zeroed even when approveDevice throws.
            envelope.fill(0)
        }
    } finally {
        // The decoded master key is zeroed on every exit, including SAS-passing failures in
        // sealing.
        master.fill(0)
    }
}

/**
 * Gives the same SAS the new device shows, without checking the key.
 */
fun pairingSasForOffer(offer: PairingOffer, crypto: DevicePairingCrypto): String {
    return crypto.devicePairingSas(
        offer.enrollmentId,
        Base64Codec.decode(offer.devicePublicKeyB64),
    )
}

/**
 * Requires 32 bytes with at least one non-zero byte.
 */
fun isUsableDevicePublicKey(publicKey: ByteArray): Boolean =
    publicKey.size == 32 && publicKey.any { it != 0.toByte() }
