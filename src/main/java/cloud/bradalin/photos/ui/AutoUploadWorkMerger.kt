package cloud.bradalin.photos.ui

import androidx.work.WorkInfo

internal class AutoUploadWorkMerger {
    /**
     * Concatenates without removing duplicates; unique entries come before immediate ones.
     */
    fun merge(
        unique: List<WorkInfo>,
        immediate: List<WorkInfo>,
    ): List<WorkInfo> = unique + immediate
}
