package cloud.bradalin.photos.auth

/**
 * Authentication backend for the account. Implemented by [AccountAuthService].
 */
interface AccountAuthenticator {
    /** Creates an account: runs the two-step registration (register start + register finish). */
    suspend fun register(username: String, password: CharArray)

    /**
     * Authenticates against an existing account: runs the two-step login
     * (login start + login finish) and returns the session on success, together with the
     * `exportKey`.
     */
    suspend fun login(username: String, password: CharArray): AuthenticatedAccount
}
