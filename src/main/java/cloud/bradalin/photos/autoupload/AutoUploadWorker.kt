package cloud.bradalin.photos.autoupload

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import cloud.bradalin.photos.config.AppConfig
import cloud.bradalin.photos.network.AccountApi
import cloud.bradalin.photos.network.HttpError
import cloud.bradalin.photos.network.PhotosApi
import cloud.bradalin.photos.photos.PhotosService
import cloud.bradalin.photos.storage.ContentBindings
import cloud.bradalin.photos.storage.SecureStore
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Shared key strings; code reading these values must use the same names.
 */
internal const val AUTO_UPLOAD_KEY_UPLOADED = "uploaded"
internal const val AUTO_UPLOAD_KEY_TOTAL = "total"

/**
 * WorkManager wrapper around [AutoUploadEngine]. The engine does the new-photo diff and encrypted
 * upload. This class wires it to the device's stored credentials and MediaStore, and reports
 * per-photo progress via [setProgress].
 *
 * Auth failure: a refresh rejected with one of [PERMANENT_AUTH_STATUSES] means this device's link
 * is gone, so its credentials are cleared and the worker fails instead of retrying forever.
 */
class AutoUploadWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val context = applicationContext
        val settings = SharedPreferencesAutoUploadSettingsStore(context).load()
        // Disabled settings finish as success so WorkManager does not reschedule a retry.
        if (!settings.enabled) return Result.success()

        val credentialStore = SecureAutoUploadCredentialStore(SecureStore(context))
        // Unreadable or absent credentials end the run successfully; retrying could not pair the
        // device.
        val credentials = runCatching { credentialStore.load() }.getOrNull()
            ?: return Result.success()

        val stateStore = SharedPreferencesAutoUploadStateStore(context)
        val mediaSource = MediaStoreSource(context)
        // Cheap pre-check: skip the network when nothing new is waiting.
        val hasNewMedia = runCatching {
            val uploaded = stateStore.uploaded(credentials.accountId)
            // The scan never looks at fewer than 500 recent items; with maxItemsPerRun of 50 it
            // still checks 500.
            val scanLimit = maxOf(AutoUploadEngine.DEFAULT_SCAN_WINDOW, settings.maxItemsPerRun)
            mediaSource.recentMedia(scanLimit).any { it.id !in uploaded }
        }.getOrDefault(false)
        // A failed pre-check counts as nothing new, so the run ends successfully rather than
        // retrying.
        if (!hasNewMedia) {
            return Result.success()
        }

        val accountApi = AccountApi(AppConfig.accountBaseUrl)
        val tokens = try {
            accountApi.refresh(credentials.refreshToken)
        } catch (e: HttpError) {
            return if (e.status in PERMANENT_AUTH_STATUSES) {
                // This device's link itself was revoked — stop, re-pair needed, don't retry forever.
                credentialStore.clear()
                Result.failure()
            } else {
                Result.retry()
            }
        } catch (e: IOException) {
            return Result.retry()
        } catch (_: Throwable) {
            return Result.retry()
        }

        // Persist the rotated refresh token immediately.
        if (tokens.refreshToken != credentials.refreshToken) {
            // Saved synchronously before any upload, so a later failure or retry still starts from
            // the newest refresh token.
            credentialStore.saveSync(credentials.copy(refreshToken = tokens.refreshToken))
        }

        val photosApi = PhotosApi(credentials.photosBaseUrl, tokens.accessToken)
        val engine = AutoUploadEngine(
            mediaSource = mediaSource,
            state = stateStore,
            uploader = PhotosAutoUploadUploader(
                context = context,
                api = photosApi,
                masterKeyB64 = credentials.masterKeyB64,
                bindings = ContentBindings(context),
            ),
        )
        val outcome = try {
            engine.run(credentials.accountId, settings) { progress ->
                setProgress(workDataOf(AUTO_UPLOAD_KEY_UPLOADED to progress.uploaded, AUTO_UPLOAD_KEY_TOTAL to progress.total))
            }
        } catch (e: CancellationException) {
            // Rethrown so a WorkManager stop ends the coroutine instead of being turned into a
            // retry by the catch-all below.
            throw e
        } catch (e: Throwable) {
            return Result.retry()
        }

        // Keep the local sync cursor warm; a failure here must not mask the upload outcome, so it
        // is best-effort.
        runCatching { pullDelta(photosApi, credentials, stateStore) }

        return when (outcome) {
            is AutoUploadOutcome.Completed, AutoUploadOutcome.NothingToDo -> Result.success()
            is AutoUploadOutcome.Retry -> Result.retry()
        }
    }

    /**
     * Fetches library changes since the stored cursor for this account and stores the new cursor.
     */
    private suspend fun pullDelta(
        api: PhotosApi,
        credentials: AutoUploadCredentials,
        stateStore: AutoUploadStateStore,
    ) {
        val cursor = stateStore.syncCursor(credentials.accountId)
        val result = PhotosService.syncLibrary(
            api,
            credentials.masterKeyB64,
            ContentBindings(applicationContext),
            mutableMapOf(),
            sinceEventId = cursor,
        )
        // The cursor advances only after syncLibrary returns, so a failed pull leaves the old
        // cursor for the next run.
        stateStore.setSyncCursor(credentials.accountId, result.cursor)
    }

    private companion object {
        // A final 400 (malformed token), 401 (invalid) or 403 (revoked/disabled) from the refresh
        // means the credentials are permanently gone.
        val PERMANENT_AUTH_STATUSES = setOf(400, 401, 403)
    }
}
