package cloud.bradalin.photos.storage

import android.content.Context

/**
 * String values kept in the app's private SharedPreferences.
 */
class SecureStore(context: Context) {
    private val prefs =
        context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** Null when nothing is stored under [key]. */
    fun getString(key: String): String? = prefs.getString(key, null)

    /** apply() writes to disk asynchronously. */
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    /** commit() writes to disk before it returns. */
    fun putStringSync(key: String, value: String) {
        prefs.edit().putString(key, value).commit()
    }

    fun remove(key: String) = prefs.edit().remove(key).apply()

    private companion object {
        const val FILE_NAME = "bradalin.photos.secure"
    }
}
