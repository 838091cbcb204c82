package cloud.bradalin.photos.vault

data class VaultThrottleStatus(
    /** Consecutive wrong PINs since the last correct one. */
    val failures: Int,
    /** Epoch ms when the lockout ends. */
    val lockedUntilMs: Long,
    /** Milliseconds remaining on the lock (0 when free to attempt). */
    val remainingMs: Long,
) {
    /**
     * A lock ending exactly at the current clock reading counts as free.
     */
    val locked: Boolean get() = remainingMs > 0
}
