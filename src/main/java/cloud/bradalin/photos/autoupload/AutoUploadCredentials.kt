/*
 * Serializable value that AutoUploadCredentialStore saves and loads, and that
 * AutoUploadCredentialPolicy rebuilds from a Session.
 */
package cloud.bradalin.photos.autoupload

import kotlinx.serialization.Serializable

// Credentials the background uploader needs; toString redacts the secrets.
@Serializable
data class AutoUploadCredentials(
    val accountId: String,
    val photosBaseUrl: String,
    val masterKeyB64: String,
    val refreshToken: String,
) {
    /**
     * Replaces the data-class default, so logs show only accountId and photosBaseUrl while equals
     * and copy still use the real secrets.
     */
    override fun toString(): String =
        "AutoUploadCredentials(accountId=${accountId}, " +
            "photosBaseUrl=${photosBaseUrl}, masterKeyB64=<redacted>, " +
            "refreshToken=<redacted>)"
}
