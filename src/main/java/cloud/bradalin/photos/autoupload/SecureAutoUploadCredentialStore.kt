/*
 * Persists auto-upload credentials as one JSON string under a single key in SecureStore; load,
 * both save variants and clear all act on that key, so a save replaces the whole record.
 */
package cloud.bradalin.photos.autoupload

import cloud.bradalin.photos.storage.SecureStore
import kotlinx.serialization.json.Json

class SecureAutoUploadCredentialStore(
    private val secureStore: SecureStore,
) : AutoUploadCredentialStore {
    override fun load(): AutoUploadCredentials? {
        val raw = secureStore.getString(KEY_CREDENTIALS) ?: return null
        // Stored text that fails to decode yields null, just as an absent key does.
        return runCatching { json.decodeFromString(AutoUploadCredentials.serializer(), raw) }.getOrNull()
    }

    override fun save(credentials: AutoUploadCredentials) {
        secureStore.putString(KEY_CREDENTIALS, encode(credentials))
    }

    override fun saveSync(credentials: AutoUploadCredentials) {
        secureStore.putStringSync(KEY_CREDENTIALS, encode(credentials))
    }

    override fun clear() {
        secureStore.remove(KEY_CREDENTIALS)
    }

    private fun encode(credentials: AutoUploadCredentials): String =
        json.encodeToString(AutoUploadCredentials.serializer(), credentials)

    private companion object {
        const val KEY_CREDENTIALS = "photos.autoupload.credentials"
        // Keys in the stored JSON that the class does not declare are skipped rather than failing
        // the load.
        val json = Json { ignoreUnknownKeys = true }
    }
}
