/*
 * Turns each list of auto-upload work states into UI state: the first running entry sets the
 * running flag and a progress percent. When nothing runs, the account's stored last error is shown
 * and the upload queue is refreshed.
 */
package cloud.bradalin.photos.ui

import androidx.work.WorkInfo
import cloud.bradalin.photos.autoupload.AUTO_UPLOAD_KEY_TOTAL
import cloud.bradalin.photos.autoupload.AUTO_UPLOAD_KEY_UPLOADED

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class AutoUploadWorkCollector(
    private val model: AppViewModel,
) : FlowCollector<List<WorkInfo>> {
    override suspend fun emit(value: List<WorkInfo>) {
        val running = value.firstOrNull { it.state == WorkInfo.State.RUNNING }
        val active = running != null
        // Missing progress keys read as 0, and with no running entry the percent is 0.
        val percent = running?.run { model.progressPercent(progress.getInt(AUTO_UPLOAD_KEY_UPLOADED, 0), progress.getInt(AUTO_UPLOAD_KEY_TOTAL, 0)) } ?: 0
        val accountId = model._state.value.session?.accountId
        val lastError = accountId?.let { model.autoUploadStateStore.lastError(it) }
        model._state.update {
            it.copy(
                autoUploadRunning = active,
                autoUploadProgress = percent,
                autoUploadError = if (active) null else lastError,
            )
        }
        if (!active && accountId != null) model.refreshAutoUploadQueue(accountId)
    }
}
