package cloud.bradalin.photos.network

import kotlinx.serialization.Serializable

/**
 * Request to start the registration process.
 *
 * @param username The desired username for the account
 */
@Serializable
data class RegisterStartRequest(
    val username: String,
    val message: String,
)
