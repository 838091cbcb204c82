/*
 * Serializable record of one vault item's id, name, MIME type, size and addedAt string.
 */
package cloud.bradalin.photos.vault

import kotlinx.serialization.Serializable

@Serializable
data class VaultItemMetadata(
    val id: String,
    val name: String,
    val mime: String,
    val size: Long,
    val addedAt: String,
)
