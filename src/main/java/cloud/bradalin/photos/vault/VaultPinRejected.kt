package cloud.bradalin.photos.vault

/** Thrown when [VaultPinPolicy] refuses a new PIN; the message is shown to the user as it stands. */
class VaultPinRejected(message: String) : Exception(message)
