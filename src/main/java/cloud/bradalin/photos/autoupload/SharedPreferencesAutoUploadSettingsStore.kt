/*
 * Persists the auto-upload settings as four keys in a private preferences file and reads them back
 * with defaults. The per-run item count is clamped to the allowed range on both load and save, so
 * callers never get an out-of-range value.
 */
package cloud.bradalin.photos.autoupload

import android.content.Context

class SharedPreferencesAutoUploadSettingsStore(context: Context) : AutoUploadSettingsStore {
    private val prefs = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Missing keys fall back to disabled, Wi-Fi only, not charging only, and the default item
     * count.
     */
    override fun load(): AutoUploadSettings = AutoUploadSettings(
        enabled = prefs.getBoolean(KEY_ENABLED, false),
        wifiOnly = prefs.getBoolean(KEY_WIFI_ONLY, true),
        chargingOnly = prefs.getBoolean(KEY_CHARGING_ONLY, false),
        maxItemsPerRun = prefs.getInt(KEY_MAX_ITEMS, AutoUploadSettings.DEFAULT_MAX_ITEMS_PER_RUN)
            .coerceIn(AutoUploadSettings.MIN_ITEMS_PER_RUN, AutoUploadSettings.MAX_ITEMS_PER_RUN),
    )

    override fun save(settings: AutoUploadSettings) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a load right after save sees the new values.
        prefs.edit()
            .putBoolean(KEY_ENABLED, settings.enabled)
            .putBoolean(KEY_WIFI_ONLY, settings.wifiOnly)
            .putBoolean(KEY_CHARGING_ONLY, settings.chargingOnly)
            .putInt(KEY_MAX_ITEMS, settings.maxItemsPerRun.coerceIn(AutoUploadSettings.MIN_ITEMS_PER_RUN, AutoUploadSettings.MAX_ITEMS_PER_RUN))
            .apply()
    }

    private companion object {
        const val FILE_NAME = "bradalin.photos.autoupload.settings"
        const val KEY_ENABLED = "enabled"
        const val KEY_WIFI_ONLY = "wifi_only"
        const val KEY_CHARGING_ONLY = "charging_only"
        const val KEY_MAX_ITEMS = "max_items_per_run"
    }
}
