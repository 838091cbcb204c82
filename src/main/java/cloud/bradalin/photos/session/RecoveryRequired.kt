/*
 * An exception that carries the username that needs recovery, with a fixed message key.
 */
package cloud.bradalin.photos.session

class RecoveryRequired(val username: String) : Exception("photos_recovery_required")
