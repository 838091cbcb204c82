/*
 * Persisted throttle record; the defaults mean no failures and no lock.
 */
package cloud.bradalin.photos.vault

import kotlinx.serialization.Serializable

@Serializable
internal data class VaultThrottleState(
    val failures: Int = 0,
    val lockedUntilMs: Long = 0L,
)
