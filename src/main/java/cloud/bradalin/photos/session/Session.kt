/*
 * Holds one account's session values in read-only properties; withRefreshToken returns a new copy
 * instead of changing this one.
 */
package cloud.bradalin.photos.session

class Session(
    val accountId: String,
    val photosBaseUrl: String,
    val accessToken: String,
    val refreshToken: String,
    val masterKeyB64: String,
) {
    fun withRefreshToken(token: String) =
        Session(accountId, photosBaseUrl, accessToken, token, masterKeyB64)
}
