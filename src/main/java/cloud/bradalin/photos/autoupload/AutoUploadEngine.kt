package cloud.bradalin.photos.autoupload

import cloud.bradalin.photos.crypto.PhotosApiException
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Runs one auto-upload pass (READ-only on the device library).
 *
 * Per run it: reads [scanWindow] (or the settings per-run limit, whichever is bigger) recent items from
 * [MediaSource], drops everything already in the per-account uploaded set, takes at most
 * [AutoUploadSettings.maxItemsPerRun], and uploads them one at a time, stopping at the first failure
 * (so the rest stays pending) other than an item too large to upload, which is passed over. On
 * success every item is marked uploaded so the next run skips it.
 *
 * Failures are persisted to [state] as a sanitized code ([uploadErrorCode]); anything without a typed
 * status maps to `upload_network` or `upload_failed`.
 *
 * Uploading is delegated to [uploader]; the engine itself just moves items, so it stays JVM-testable
 * with in-memory fakes.
 */
class AutoUploadEngine(
    private val mediaSource: MediaSource,
    private val state: AutoUploadStateStore,
    private val uploader: AutoUploadUploader,
    private val scanWindow: Int = DEFAULT_SCAN_WINDOW,
) {
    /**
     * Run one pass for [accountId] under [settings]. [onProgress] is invoked after each successful item.
     */
    suspend fun run(
        accountId: String,
        settings: AutoUploadSettings,
        onProgress: suspend (AutoUploadProgress) -> Unit = {},
    ): AutoUploadOutcome {
        // The uploaded set is read once, so ids marked later in this run are not reflected in it.
        val uploaded = state.uploaded(accountId)
        // Read up to [scanWindow] (or the per-run cap, whichever is bigger); then keep only
        // not-yet-uploaded and cap to the per-run limit.
        val scan = scanWindow.coerceAtLeast(settings.maxItemsPerRun)
        // For example, a window of 500 and a cap of 50 inspects 500 recent items and uploads the
        // first 50 not yet uploaded. A cap of 0 yields NothingToDo, and a negative cap makes take
        // throw.
        val pending = mediaSource.recentMedia(scan)
            .filter { it.id !in uploaded }
            .take(settings.maxItemsPerRun)

        // Returns without touching the last error, so a code from an earlier failure stays
        // visible.
        if (pending.isEmpty()) return AutoUploadOutcome.NothingToDo

        var done = 0
        var skipped = false
        for (item in pending) {
            try {
                uploader.upload(item)
            } catch (ce: CancellationException) {
                // Cancellation is not an upload failure; rethrow so the coroutine cancels properly.
                throw ce
            } catch (e: Throwable) {
                val code = uploadErrorCode(e)
                state.setLastError(accountId, code)
                // An item too large to upload would stop every run here, so it is passed over and
                // its error code stays.
                if (e is MediaTooLargeException) {
                    skipped = true
                    continue
                }
                // Stop at the first other failure; the rest remains pending for the next run.
                return AutoUploadOutcome.Retry(uploaded = done, reason = code)
            }
            // Marked only after upload returns; if the process dies in between, that item is
            // uploaded again next run.
            state.markUploaded(accountId, item.id)
            done++
            onProgress(AutoUploadProgress(uploaded = done, total = pending.size))
        }
        // Cleared only when every pending item in this run succeeded.
        if (!skipped) state.setLastError(accountId, null)
        return AutoUploadOutcome.Completed(uploaded = done)
    }

    companion object {
        /** How many recent items to inspect per run before the per-run cap is applied. */
        const val DEFAULT_SCAN_WINDOW = 500
    }
}

/**
 * Map any upload-pipeline [Throwable] to a stable, non-sensitive error code suitable for persisting
 * and showing to the user. No raw message, status-body, or path is ever included. [PhotosApiException]'s
 * typed status is surfaced as `upload_http_<status>`; a [MediaTooLargeException] as `upload_too_large`;
 * an [IOException] as `upload_network`; anything else as `upload_failed`.
 */
fun uploadErrorCode(error: Throwable): String = when (error) {
    is PhotosApiException -> "upload_http_${error.status}"
    is MediaTooLargeException -> "upload_too_large"
    is IOException -> "upload_network"
    else -> "upload_failed"
}
