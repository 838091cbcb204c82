/*
 * Minimal string key-value storage that the unlock throttle reads, writes and clears.
 */
package cloud.bradalin.photos.vault

interface VaultThrottleStore {
    fun getString(key: String): String?
    fun putString(key: String, value: String)
    fun remove(key: String)
}
