package cloud.bradalin.photos.auth

import cloud.bradalin.photos.storage.SecureStore
import cloud.bradalin.photos.vault.VaultEnvelopeStore
import cloud.bradalin.photos.vault.VaultThrottleStore

/**
 * Exposes a [SecureStore] as a [KeyValueStore] (and as the Vault's envelope and throttle stores),
 * passing keys and values through unchanged.
 */
class SecureStoreKeyValueStore(private val secureStore: SecureStore) :
    KeyValueStore, VaultEnvelopeStore, VaultThrottleStore {

    /**
     * A missing key yields whatever null the secureStore reports; no default value is substituted
     * here.
     */
    override fun getString(key: String): String? =
        secureStore.getString(key)

    override fun putString(key: String, value: String) {
        secureStore.putString(key, value)
    }

    override fun remove(key: String) {
        secureStore.remove(key)
    }
}
