/*
 * A pairing result is either Pending with no data, or Approved carrying masterKeyB64.
 */
package cloud.bradalin.photos.auth

sealed interface PairingCompletion {
    data object Pending : PairingCompletion
    data class Approved(val masterKeyB64: String) : PairingCompletion
}
