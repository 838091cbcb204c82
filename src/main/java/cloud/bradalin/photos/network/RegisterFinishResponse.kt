/*
 * Carries the reply that ends registration, as a single created flag.
 */
package cloud.bradalin.photos.network

import kotlinx.serialization.Serializable

/**
 * Lets kotlinx.serialization encode and decode this class.
 */
@Serializable
data class RegisterFinishResponse(val created: Boolean)
