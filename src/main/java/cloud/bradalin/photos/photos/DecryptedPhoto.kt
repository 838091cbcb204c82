package cloud.bradalin.photos.photos

import cloud.bradalin.photos.crypto.PhotoMetadata
import cloud.bradalin.photos.crypto.PhotoRecord

/** A photo record together with its decrypted metadata. */
data class DecryptedPhoto(
    val record: PhotoRecord,
    val metadata: PhotoMetadata,
    /** Optional thumbnail; null when none is available. */
    val thumbnail: Thumbnail?,
)
