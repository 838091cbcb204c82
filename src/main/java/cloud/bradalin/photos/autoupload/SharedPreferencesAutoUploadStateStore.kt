/*
 * Keeps upload state for each account in one private preferences file, building each key by
 * prefixing the account ID. Several accounts can therefore coexist, and clear removes that
 * account's three entries.
 */
package cloud.bradalin.photos.autoupload

import android.content.Context

/**
 * Minimal account-scoped tracker for already-confirmed uploads.
 *
 * Stores uploaded media IDs, the last error message and the sync cursor per account.
 */
class SharedPreferencesAutoUploadStateStore(context: Context) : AutoUploadStateStore {
    private val prefs = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Copies the stored set, because the set returned by getStringSet must not be modified; an
     * absent key gives an empty set.
     */
    override fun uploaded(accountId: String): Set<String> =
        prefs.getStringSet(keyUploaded(accountId), emptySet())?.toSet().orEmpty()

    override fun markUploaded(accountId: String, mediaId: String) {
        // Builds a fresh set rather than changing the stored one, and skips the write when the ID
        // is already present.
        val next = uploaded(accountId).toMutableSet()
        if (next.add(mediaId)) {
            prefs.edit().putStringSet(keyUploaded(accountId), next).apply()
        }
    }

    override fun lastError(accountId: String): String? = prefs.getString(keyError(accountId), null)

    override fun setLastError(accountId: String, code: String?) {
        val editor = prefs.edit()
        // A null code removes the key, so lastError then returns null.
        if (code == null) editor.remove(keyError(accountId)) else editor.putString(keyError(accountId), code)
        editor.apply()
    }

    override fun clear(accountId: String) {
        prefs.edit()
            .remove(keyUploaded(accountId))
            .remove(keyError(accountId))
            .remove(keyCursor(accountId))
            .apply()
    }

    override fun syncCursor(accountId: String): Long = prefs.getLong(keyCursor(accountId), 0L)

    override fun setSyncCursor(accountId: String, rev: Long) {
        // Negative revisions are ignored and the previous cursor is kept; a cursor that was never
        // set reads as 0.
        if (rev < 0) return
        prefs.edit().putLong(keyCursor(accountId), rev).apply()
    }

    private fun keyUploaded(accountId: String) = "uploaded.$accountId"
    private fun keyError(accountId: String) = "error.$accountId"
    private fun keyCursor(accountId: String) = "cursor.$accountId"

    private companion object {
        const val FILE_NAME = "bradalin.photos.autoupload.state"
    }
}
