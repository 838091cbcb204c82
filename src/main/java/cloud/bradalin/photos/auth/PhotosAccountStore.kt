/*
 * Keeps StoredAccountKeys as a single string in SecureStore under a fixed key, encoded and decoded
 * with PhotosCrypto.json. Each save overwrites the previous entry, load returns null when the
 * entry is absent, and clear removes it.
 */
package cloud.bradalin.photos.auth

import cloud.bradalin.photos.crypto.PhotosCrypto
import cloud.bradalin.photos.storage.SecureStore
import kotlinx.serialization.builtins.nullable

class PhotosAccountStore(
    private val secureStore: SecureStore,
) : AccountKeyStore {

    override fun save(keys: StoredAccountKeys) {
        secureStore.putString(
            KEY_ACCOUNT,
            PhotosCrypto.json.encodeToString(StoredAccountKeys.serializer(), keys),
        )
    }

    override fun load(): StoredAccountKeys? {
        val encoded = secureStore.getString(KEY_ACCOUNT) ?: return null
        // The nullable serializer makes a stored null literal load as null too; malformed text
        // makes the decoder throw.
        return PhotosCrypto.json.decodeFromString(StoredAccountKeys.serializer().nullable, encoded)
    }

    override fun clear() {
        secureStore.remove(KEY_ACCOUNT)
    }

    private companion object {
        const val KEY_ACCOUNT = "photos.account.keys"
    }
}
