package cloud.bradalin.photos.vault

/** Thrown while wrong PINs have locked the Vault; [remainingMs] is the time left on the lock. */
class VaultLockedOut(val remainingMs: Long) : Exception("vault_locked_out")
