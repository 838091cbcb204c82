/*
 * Login-finish reply; session defaults to null when the server omits it.
 */
package cloud.bradalin.photos.network

import kotlinx.serialization.Serializable

@Serializable
data class LoginFinishResponse(
    val authenticated: Boolean,
    val session: SessionTokens? = null,
)
