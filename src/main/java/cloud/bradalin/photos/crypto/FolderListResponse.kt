/*
 * Wraps a FolderRecord list as a kotlinx-serializable object under a single "folders" field.
 */
package cloud.bradalin.photos.crypto

import kotlinx.serialization.Serializable

@Serializable
data class FolderListResponse(val folders: List<FolderRecord>)
