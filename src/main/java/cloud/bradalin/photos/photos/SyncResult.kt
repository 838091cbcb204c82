/*
 * Result of a sync pass: live and trashed photos, keyed photo state, a cursor and a completion
 * flag.
 */
package cloud.bradalin.photos.photos

/**
 * Folder fields default to empty, and each instance gets its own new mutable folder map.
 */
data class SyncResult(
    val photos: List<DecryptedPhoto>,
    val trash: List<DecryptedPhoto>,
    val state: Map<String, DecryptedPhoto>,
    val cursor: Long,
    val complete: Boolean,
    val folders: List<DecryptedFolder> = emptyList(),
    val foldersState: MutableMap<String, DecryptedFolder> = mutableMapOf(),
)
