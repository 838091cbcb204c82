package cloud.bradalin.photos.auth

/**
 * A pairing failure; [code] is one of the pairing codes (e.g. [SAS_MISMATCH]) and is also the
 * message.
 */
class DevicePairingException(val code: String) : Exception(code)
