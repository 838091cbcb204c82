package cloud.bradalin.photos.autoupload

/** Progress within a run. */
data class AutoUploadProgress(val uploaded: Int, val total: Int)
