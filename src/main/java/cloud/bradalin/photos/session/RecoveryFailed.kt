/*
 * An exception that signals a failed recovery and carries only a fixed message key.
 */
package cloud.bradalin.photos.session

class RecoveryFailed : Exception("photos_recovery_failed")
