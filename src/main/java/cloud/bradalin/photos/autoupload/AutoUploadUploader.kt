package cloud.bradalin.photos.autoupload

/** Uploads one item. MUST throw on failure (never returns a "succeeded" signal for a failed upload). */
fun interface AutoUploadUploader {
    /**
     * Returning normally is the only success signal, so every failure must propagate as an
     * exception.
     */
    suspend fun upload(item: MediaItem)
}

/** An item too large to be held in memory for its encrypted upload; it fails on every run. */
class MediaTooLargeException : Exception("media_too_large")
