package cloud.bradalin.photos.storage

import android.content.Context

/**
 * Remembers the `photo_id -> content_id` mapping once it is witnessed, so later responses for
 * the same photo can be checked against the expected `content_id`.
 */
class ContentBindings(context: Context) {
    private val prefs =
        context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Overwrites any earlier binding for this photo; apply() writes to disk asynchronously.
     */
    fun remember(photoId: String, contentId: String) =
        prefs.edit().putString(photoId, contentId).apply()

    /**
     * Null when no binding has been recorded for this photo yet.
     */
    fun expected(photoId: String): String? = prefs.getString(photoId, null)

    fun clear() = prefs.edit().clear().apply()

    private companion object {
        const val FILE_NAME = "bradalin.photos.content-bindings"
    }
}
