package cloud.bradalin.photos.autoupload

/** What one [AutoUploadEngine.run] accomplished. */
sealed interface AutoUploadOutcome {
    /** Every pending item was uploaded; [uploaded] is the count of newly-uploaded items this run. */
    data class Completed(val uploaded: Int) : AutoUploadOutcome

    /**
     * Stopped early on a failure. [uploaded] is how many items this run still managed before the failure;
     * [reason] is the sanitized code persisted for the user.
     */
    data class Retry(val uploaded: Int, val reason: String) : AutoUploadOutcome

    /** Nothing to do: the source is empty or every item was already uploaded. */
    data object NothingToDo : AutoUploadOutcome
}
