package cloud.bradalin.photos.photos

import cloud.bradalin.photos.crypto.PhotoCreateUploadRequest
import cloud.bradalin.photos.crypto.PhotoMetadata

/** An upload request with its ciphertext and the plaintext metadata. */
data class PreparedUpload(val request: PhotoCreateUploadRequest, val ciphertext: ByteArray, val metadata: PhotoMetadata)
