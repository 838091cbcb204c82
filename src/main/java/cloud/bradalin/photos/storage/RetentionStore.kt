/*
 * Stores a per-account retention day count in private shared preferences and clamps it on both
 * read and write, so stored values outside the range are still corrected.
 */
package cloud.bradalin.photos.storage

import android.content.Context

/**
 * Recently deleted retention in days, kept per account on this device and clamped to
 * [MIN_DAYS]..[MAX_DAYS].
 */
internal class RetentionStore(context: Context) {
    private val prefs =
        context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * A missing entry yields DEFAULT_DAYS; for example, a stored 0 loads as 1.
     */
    fun load(accountId: String): Int = clamp(prefs.getInt(key(accountId), DEFAULT_DAYS))

    /**
     * apply() writes asynchronously; for example, saving 500 stores 365.
     */
    fun save(accountId: String, days: Int) =
        prefs.edit().putInt(key(accountId), clamp(days)).apply()

    private fun key(accountId: String) = "retention.$accountId"

    private fun clamp(days: Int) = days.coerceIn(MIN_DAYS, MAX_DAYS)

    companion object {
        private const val FILE_NAME = "bradalin.photos.retention"
        const val DEFAULT_DAYS = 30
        const val MIN_DAYS = 1
        const val MAX_DAYS = 365
    }
}
