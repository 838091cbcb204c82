package cloud.bradalin.photos.crypto

import kotlinx.serialization.Serializable

/**
 * The plaintext metadata of a photo, encrypted as JSON into encrypted_metadata. The optional
 * fields default to null, so metadata written without them still decodes.
 */
@Serializable
data class PhotoMetadata(
    val contentId: String,
    val filename: String,
    val mime: String,
    val byteLength: Long,
    val width: Int? = null,
    val height: Int? = null,
    val capturedAt: String? = null,
    val favorite: Boolean? = null,
    val archived: Boolean? = null,
    val folderIds: List<String>? = null,
)
