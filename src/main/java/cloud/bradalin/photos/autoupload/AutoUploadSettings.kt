package cloud.bradalin.photos.autoupload

/**
 * Auto-upload preferences.
 *
 * It is a no-op until [enabled] is true. The user can scope it by network and charging state via
 * [wifiOnly]/[chargingOnly].
 */
data class AutoUploadSettings(
    /** Master switch. Off by default — the user opts in explicitly. */
    val enabled: Boolean = false,
    /** Only back up on an unmetered (Wi-Fi/ethernet) connection. True by default. */
    val wifiOnly: Boolean = true,
    /** Only run while charging. False by default. */
    val chargingOnly: Boolean = false,
    /** Cap how many newly-seen photos/videos one run uploads. */
    val maxItemsPerRun: Int = DEFAULT_MAX_ITEMS_PER_RUN,
) {
    companion object {
        const val DEFAULT_MAX_ITEMS_PER_RUN = 50
        /**
         * These are the bounds for maxItemsPerRun, and the constructor does not enforce them. MAX
         * equals AutoUploadEngine.DEFAULT_SCAN_WINDOW, so the default scan covers any in-range
         * cap.
         */
        const val MIN_ITEMS_PER_RUN = 1
        const val MAX_ITEMS_PER_RUN = 500
    }
}
