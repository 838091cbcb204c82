/*
 * Serializable holder of an optional name; a missing "name" field decodes to null by default.
 */
package cloud.bradalin.photos.crypto

import kotlinx.serialization.Serializable

@Serializable
data class FolderNamePayload(
    val name: String? = null,
)
