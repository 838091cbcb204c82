package cloud.bradalin.photos.photos

/** Default upper bound on the number of sync pages fetched. */
const val DEFAULT_MAX_SYNC_PAGES = 1000

/** Generic binary content type. */
private const val OCTET_STREAM = "application/octet-stream"
