/*
 * Logs out the refresh token through the account API; a null token skips the call and failures are
 * ignored.
 */
package cloud.bradalin.photos.ui

internal class LogoutRequest(
    private val refreshToken: String?,
    private val model: AppViewModel,
) {
    suspend fun run() {
        runCatching { refreshToken?.let { model.accountApi.logout(it) } }
    }
}
