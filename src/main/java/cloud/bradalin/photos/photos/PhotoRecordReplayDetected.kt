package cloud.bradalin.photos.photos

/** Thrown when a replayed photo record is detected. */
class PhotoRecordReplayDetected : Exception("photo_record_replay_detected")
