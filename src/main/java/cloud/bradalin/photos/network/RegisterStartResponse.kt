package cloud.bradalin.photos.network

import kotlinx.serialization.Serializable

/**
 * Response to the registration start request.
 */
@Serializable
data class RegisterStartResponse(
    val message: String,
)
