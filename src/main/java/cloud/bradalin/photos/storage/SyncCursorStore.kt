package cloud.bradalin.photos.storage

import android.content.Context

/**
 * The persisted incremental-sync cursor, one per account. `0` is returned when none is stored;
 * negative revisions are never written.
 */
class SyncCursorStore(context: Context) {
    private val prefs =
        context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun read(accountId: String): Long = prefs.getLong(key(accountId), 0L)

    fun write(accountId: String, rev: Long) {
        // Negative revisions are silently dropped, leaving the previous cursor in place.
        if (rev >= 0) prefs.edit().putLong(key(accountId), rev).apply()
    }

    /**
     * Removes the key, so the next read returns 0 as if nothing were stored.
     */
    fun clear(accountId: String) {
        prefs.edit().remove(key(accountId)).apply()
    }

    private fun key(accountId: String) = "cursor.$accountId"

    private companion object {
        const val FILE_NAME = "bradalin.photos.sync-cursor"
    }
}
