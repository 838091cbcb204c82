package cloud.bradalin.photos.vault

/**
 * Key-value persistence used for [StoredVaultEnvelope] data.
 */
interface VaultEnvelopeStore {
    /**
     * Null means no value is stored under the key.
     */
    fun getString(key: String): String?
    fun putString(key: String, value: String)
    fun remove(key: String)
}
