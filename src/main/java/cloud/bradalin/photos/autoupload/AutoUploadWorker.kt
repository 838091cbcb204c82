package cloud.bradalin.photos.autoupload

/**
 * Shared key strings; code reading these values must use the same names.
 */
internal const val AUTO_UPLOAD_KEY_UPLOADED = "uploaded"
internal const val AUTO_UPLOAD_KEY_TOTAL = "total"
