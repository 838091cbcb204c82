package cloud.bradalin.photos.auth

/** Persists the stored account keys. */
interface AccountKeyStore {
    fun save(keys: StoredAccountKeys)
    /**
     * Nullable, so callers must handle the case where no keys are stored.
     */
    fun load(): StoredAccountKeys?
    fun clear()
}
