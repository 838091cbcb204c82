package cloud.bradalin.photos.ui

import cloud.bradalin.photos.autoupload.MediaStoreSource

internal class AutoUploadPendingCount(
    private val model: AppViewModel,
    private val active: String,
) {
    // Counts recent media not yet uploaded for the account; 0 on any failure.
    suspend fun run(): Int = runCatching {
        val uploaded = model.autoUploadStateStore.uploaded(active)
        // Only recentMedia(500) is checked, so older media never adds to the count.
        val recent = MediaStoreSource(model.getApplication()).recentMedia(500)
        recent.count { it.id !in uploaded }
    }.getOrDefault(0)
}
