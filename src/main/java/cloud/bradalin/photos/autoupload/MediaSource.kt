package cloud.bradalin.photos.autoupload

/** Enumerates local media. */
fun interface MediaSource {
    /** Candidates, most-recently-added first, at most [limit]. */
    suspend fun recentMedia(limit: Int): List<MediaItem>
}
