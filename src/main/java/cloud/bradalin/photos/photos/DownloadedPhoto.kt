package cloud.bradalin.photos.photos

import cloud.bradalin.photos.crypto.PhotoMetadata

/** A downloaded photo: its metadata and the decrypted [bytes]. */
data class DownloadedPhoto(val metadata: PhotoMetadata, val bytes: ByteArray)
