package cloud.bradalin.photos.autoupload

/**
 * Per-account persisted run state for the auto-upload engine.
 *
 * Tracks the set of media ids already uploaded per account, so the engine skips any item already in
 * the set and re-running never re-uploads. Also holds a sanitized `last_error` code so the UI can show
 * *why* the last run stopped, and an incremental-sync cursor.
 *
 * Abstracted behind an interface so the engine can be unit-tested against an in-memory fake.
 */
interface AutoUploadStateStore {
    /** The media ids this account has already backed up (empty if none). */
    fun uploaded(accountId: String): Set<String>

    /** Record that [mediaId] was successfully uploaded, so it is not re-uploaded. */
    fun markUploaded(accountId: String, mediaId: String)

    /** Last sanitized run error code, or null after a successful run. */
    fun lastError(accountId: String): String?

    /** Store (or clear, with null) the last run's sanitized error code. */
    fun setLastError(accountId: String, code: String?)

    /**
     * Incremental-sync cursor for the listing backend: the server `rev` up to which this account's
     * remote listing has been fetched and applied. Keyed per account.
     */
    fun syncCursor(accountId: String): Long

    /** Persist the incremental-sync cursor after a successful listing refresh. */
    fun setSyncCursor(accountId: String, rev: Long)

    /** Forget all state for [accountId]. */
    fun clear(accountId: String)
}
