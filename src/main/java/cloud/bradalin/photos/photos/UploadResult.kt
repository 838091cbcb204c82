/*
 * Pairs a photo record with its metadata as one value.
 */
package cloud.bradalin.photos.photos

import cloud.bradalin.photos.crypto.PhotoMetadata
import cloud.bradalin.photos.crypto.PhotoRecord

data class UploadResult(val record: PhotoRecord, val metadata: PhotoMetadata)
