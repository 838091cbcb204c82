/*
 * One sync change: its kind, revision number, and optional photo or folder record with id.
 */
package cloud.bradalin.photos.crypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PhotoSyncChange(
    val kind: SyncChangeKind,
    val rev: Long,
    val photo: PhotoRecord? = null,
    @SerialName("photo_id")
    val photoId: String? = null,
    val folder: FolderRecord? = null,
    @SerialName("folder_id")
    val folderId: String? = null,
)
