package cloud.bradalin.photos.auth

/**
 * The server did not accept the login; the message is a fixed key.
 */
class AuthenticationFailed(message: String = "account_authentication_failed") : Exception(message)
