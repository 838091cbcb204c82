package cloud.bradalin.photos.vault

/** Thrown when the keystore cannot provide the key that seals the Vault key. */
class VaultKeySealUnavailable(cause: Throwable) : Exception("vault_key_seal_unavailable", cause)
