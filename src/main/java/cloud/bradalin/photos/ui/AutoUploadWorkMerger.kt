package cloud.bradalin.photos.ui

import androidx.work.WorkInfo

internal class AutoUploadWorkMerger {
    /**
     * Concatenates without removing duplicates; periodic entries come before one-shot ones.
     */
    fun merge(
        periodic: List<WorkInfo>,
        oneShot: List<WorkInfo>,
    ): List<WorkInfo> = periodic + oneShot
}
