package cloud.bradalin.photos.photos

/** Thrown when a photo fails its integrity check. */
class PhotoIntegrityCheckFailed : Exception("photo_integrity_check_failed")
