package cloud.bradalin.photos.autoupload

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * WorkManager scheduling for auto-upload.
 *
 * Two entry points:
 *  - [sync]: keeps the periodic job in step with [AutoUploadSettings] — enqueues a 15-minute periodic
 *    run when enabled, or cancels it when disabled.
 *  - [runNow]: enqueues a one-shot run immediately.
 *
 * Both honour [AutoUploadSettings] constraints (network type, charging). Only KEEP/UPDATE unique
 * policies are used so a re-enqueue never duplicates an in-flight job.
 */
object AutoUploadScheduler {
    /**
     * WorkManager does not allow a periodic interval shorter than 15 minutes.
     */
    private const val PERIOD_MINUTES = 15L
    const val UNIQUE_PERIODIC = "bradalin.photos.autoupload.periodic"
    const val UNIQUE_ONESHOT = "bradalin.photos.autoupload.now"

    fun constraints(settings: AutoUploadSettings): Constraints =
        Constraints.Builder()
            .setRequiredNetworkType(if (settings.wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED)
            .setRequiresCharging(settings.chargingOnly)
            .build()

    /** Make the periodic job match [settings]: enqueue when enabled, cancel when disabled. */
    fun sync(context: Context, settings: AutoUploadSettings) {
        val wm = WorkManager.getInstance(context.applicationContext)
        if (!settings.enabled) {
            // Only the periodic job is cancelled; an already enqueued one-shot still runs.
            wm.cancelUniqueWork(UNIQUE_PERIODIC)
            return
        }
        val periodic = PeriodicWorkRequestBuilder<AutoUploadWorker>(PERIOD_MINUTES, TimeUnit.MINUTES)
            .setConstraints(constraints(settings))
            .build()
        // UPDATE changes the existing periodic job's spec instead of adding a second job, so
        // repeated sync calls do not stack.
        wm.enqueueUniquePeriodicWork(UNIQUE_PERIODIC, ExistingPeriodicWorkPolicy.UPDATE, periodic)
    }

    /** Enqueue an immediate one-shot run (policy KEEP avoids stacking duplicates). */
    fun runNow(context: Context, settings: AutoUploadSettings) {
        val once = OneTimeWorkRequestBuilder<AutoUploadWorker>()
            .setConstraints(constraints(settings))
            .build()
        // With KEEP, an already pending one-shot keeps its old constraints, and the settings
        // passed here are ignored until it finishes.
        WorkManager.getInstance(context.applicationContext)
            .enqueueUniqueWork(UNIQUE_ONESHOT, ExistingWorkPolicy.KEEP, once)
    }

    /**
     * Stops both jobs but leaves the saved settings unchanged.
     */
    fun cancel(context: Context) {
        val wm = WorkManager.getInstance(context.applicationContext)
        wm.cancelUniqueWork(UNIQUE_PERIODIC)
        wm.cancelUniqueWork(UNIQUE_ONESHOT)
    }

    /** Drop only the immediate one-shot; the periodic job is left untouched. */
    fun cancelOneShot(context: Context) {
        val wm = WorkManager.getInstance(context.applicationContext)
        wm.cancelUniqueWork(UNIQUE_ONESHOT)
    }
}
