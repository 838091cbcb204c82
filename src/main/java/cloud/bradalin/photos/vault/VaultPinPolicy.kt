/*
 * Decides whether a typed PIN is acceptable: a new PIN must pass the full rule, while enabling the
 * unlock button needs only a length check.
 */
package cloud.bradalin.photos.vault

/** Rules for Vault PINs: digits only, at least [MIN_LENGTH] of them. */
object VaultPinPolicy {
    const val MIN_LENGTH = 6

    /** Null when [pin] is acceptable as a new PIN, otherwise the reason shown to the user. */
    fun rejection(pin: CharSequence): String? =
        if (pin.length >= MIN_LENGTH && pin.all { it in '0'..'9' }) null
        else "The PIN must have at least $MIN_LENGTH digits."

    fun unlockButtonEnabled(pin: String): Boolean = pin.length >= MIN_LENGTH

    fun setupButtonEnabled(pin: String, confirmPin: String): Boolean = rejection(pin) == null && pin == confirmPin
}
