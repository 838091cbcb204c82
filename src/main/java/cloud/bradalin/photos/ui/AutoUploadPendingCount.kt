package cloud.bradalin.photos.ui

import cloud.bradalin.photos.autoupload.AutoUploadEngine
import cloud.bradalin.photos.autoupload.MediaStoreSource

internal class AutoUploadPendingCount(
    private val model: AppViewModel,
    private val accountId: String,
) {
    // Counts recent media not yet uploaded for the account; 0 on any failure.
    suspend fun run(): Int = runCatching {
        val uploaded = model.autoUploadStateStore.uploaded(accountId)
        // Only the engine's scan window of recent media is checked, so older media never adds to
        // the count.
        val recent = MediaStoreSource(model.getApplication()).recentMedia(AutoUploadEngine.DEFAULT_SCAN_WINDOW)
        recent.count { it.id !in uploaded }
    }.getOrDefault(0)
}
