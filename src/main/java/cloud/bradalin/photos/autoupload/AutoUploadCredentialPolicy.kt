package cloud.bradalin.photos.autoupload

import cloud.bradalin.photos.session.Session

// Decision logic over the auto-upload credential lifecycle:
//
//  * session open  → persist the credentials (only if the user enabled auto-upload)
//  * enable toggle → persist the current credentials when turning ON; clear when OFF
//  * logout        → clear
//
// The caller passes the session it currently holds (null when logged out).
class AutoUploadCredentialPolicy(
    private val store: AutoUploadCredentialStore,
) {
    /**
     * Persist the active [session] credentials when a session opens, but
     * only if the user has auto-upload enabled. No-op when there is no session.
     */
    fun onSessionOpened(session: Session?, settings: AutoUploadSettings) {
        // Returning before the enabled check means a disabled setting with no session leaves
        // stored credentials untouched.
        if (session == null) return
        if (settings.enabled) {
            // Keeps an already persisted refresh token for the same account
            // instead of overwriting it with the session's one.
            store.save(preservingRotatedToken(session))
        } else {
            // Auto-upload off: make sure no stale credentials linger.
            store.clear()
        }
    }

    /**
     * React to the user toggling auto-upload. ON persists the current
     * credentials; OFF clears them.
     */
    fun onEnabledChanged(session: Session?, enabled: Boolean) {
        // Turning ON with no session saves nothing and leaves any existing stored credentials as
        // they are.
        if (enabled) {
            // If credentials are already persisted for this same account,
            // their refresh token is kept rather than the session's one.
            if (session != null) store.save(preservingRotatedToken(session))
        } else {
            store.clear()
        }
    }

    /** Drop background-upload credentials because the user logged out. */
    fun onLogout() {
        store.clear()
    }

    /** Whether credentials are currently stored. */
    fun isPersisted(): Boolean = store.load() != null

    /**
     * Resolves the refresh token auto-upload uses: the persisted one when
     * credentials are stored, otherwise [Session.refreshToken] of [session].
     */
    fun activeRefreshToken(session: Session?): String? {
        val persisted = store.load()
        // The stored token wins even if it belongs to another account than the session; accounts
        // are not compared here.
        return persisted?.refreshToken ?: session?.refreshToken
    }

    // Rebuilds the persisted credentials for [session] keeping the already
    // persisted refresh token when it belongs to the same account.
    private fun preservingRotatedToken(session: Session): AutoUploadCredentials {
        val fresh = session.toCredentials()
        // With nothing stored, the session's own refresh token is saved.
        val existing = store.load() ?: return fresh
        return if (existing.accountId == fresh.accountId) {
            // Only the refresh token is carried over; base URL and master key always come from the
            // session.
            fresh.copy(refreshToken = existing.refreshToken)
        } else {
            fresh
        }
    }

    private fun Session.toCredentials() = AutoUploadCredentials(
        accountId = accountId,
        photosBaseUrl = photosBaseUrl,
        masterKeyB64 = masterKeyB64,
        refreshToken = refreshToken,
    )
}
