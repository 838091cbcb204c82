/*
 * Exception with the fixed message "vault_key_invalidated" and no other fields or cause.
 */
package cloud.bradalin.photos.vault

class VaultKeyInvalidated : Exception("vault_key_invalidated")
