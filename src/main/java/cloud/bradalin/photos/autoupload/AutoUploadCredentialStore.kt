package cloud.bradalin.photos.autoupload

// Holds the credentials the background uploader needs.
interface AutoUploadCredentialStore {
    /**
     * Null means nothing is stored, which isPersisted relies on.
     */
    fun load(): AutoUploadCredentials?

    fun save(credentials: AutoUploadCredentials)

    // Persists synchronously on the calling thread.
    fun saveSync(credentials: AutoUploadCredentials)

    fun clear()
}
