package cloud.bradalin.photos.vault

/** Thrown when the Vault PIN is wrong. */
class VaultWrongPin : Exception("vault_wrong_pin")
