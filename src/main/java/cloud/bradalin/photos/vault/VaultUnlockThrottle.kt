package cloud.bradalin.photos.vault

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Rate-limits Vault PIN attempts. After [FREE_ATTEMPTS] consecutive wrong PINs
 * it imposes exponential backoff (1 s, 2 s, 4 s … capped at five minutes).
 * A correct PIN resets it. Time is read from [clock].
 */
class VaultUnlockThrottle(
    private val store: VaultThrottleStore,
    private val clock: () -> Long = { System.currentTimeMillis() },
) {
    fun status(): VaultThrottleStatus {
        val state = load()
        // Clamped so a lock that has already ended reads as 0.
        val remaining = (state.lockedUntilMs - clock()).coerceAtLeast(0L)
        return VaultThrottleStatus(state.failures, state.lockedUntilMs, remaining)
    }

    @Throws(VaultLockedOut::class)
    fun ensureCanAttempt() {
        val current = status()
        if (current.locked) throw VaultLockedOut(current.remainingMs)
    }

    /** Record a wrong PIN; returns the lockout imposed (0 while free attempts remain). */
    fun recordFailure(): VaultThrottleStatus {
        // The lock is not checked here; callers check ensureCanAttempt before testing the PIN.
        val failures = load().failures + 1
        val backoff = backoffMs(failures)
        val lockedUntil = clock() + backoff
        save(VaultThrottleState(failures, lockedUntil))
        return VaultThrottleStatus(failures, lockedUntil, backoff)
    }

    /** A correct PIN clears all throttle state. */
    fun recordSuccess() {
        store.remove(KEY_STATE)
    }

    private fun backoffMs(failures: Int): Long {
        if (failures <= FREE_ATTEMPTS) return 0L
        // For example, failure 4 gives 1 s, 5 gives 2 s, 9 gives 64 s, and 12 gives 512 s, which
        // is capped to 300 s. The cap at 20 steps keeps the shift far from Long overflow.
        val steps = (failures - FREE_ATTEMPTS - 1).coerceAtMost(20)
        return (BASE_DELAY_MS shl steps).coerceAtMost(MAX_DELAY_MS)
    }

    private fun load(): VaultThrottleState {
        val raw = store.getString(KEY_STATE) ?: return VaultThrottleState()
        // Unparseable stored state is treated as no failures and no lock.
        return runCatching { json.decodeFromString<VaultThrottleState>(raw) }.getOrDefault(VaultThrottleState())
    }

    private fun save(state: VaultThrottleState) {
        store.putString(KEY_STATE, json.encodeToString(state))
    }

    companion object {
        private const val KEY_STATE = "photos.vault.throttle"
        /**
         * Zero values are written explicitly, and unknown fields in stored JSON are ignored.
         */
        private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

        /** Wrong PINs tolerated before any lockout. */
        const val FREE_ATTEMPTS = 3
        const val BASE_DELAY_MS = 1_000L
        const val MAX_DELAY_MS = 5 * 60_000L
    }
}
