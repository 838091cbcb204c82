/*
 * Interface for reading and persisting AutoUploadSettings; each implementation chooses its own
 * storage.
 */
package cloud.bradalin.photos.autoupload

/** Loads/saves [AutoUploadSettings]. */
interface AutoUploadSettingsStore {
    fun load(): AutoUploadSettings
    fun save(settings: AutoUploadSettings)
}
