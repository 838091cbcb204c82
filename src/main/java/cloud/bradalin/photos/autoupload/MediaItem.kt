package cloud.bradalin.photos.autoupload

/** A locally-queryable media asset to consider for auto-upload. */
data class MediaItem(
    val id: String,
    val uriString: String,
    val displayName: String,
    val mimeType: String,
    val sizeBytes: Long,
    val dateAddedSec: Long,
)
