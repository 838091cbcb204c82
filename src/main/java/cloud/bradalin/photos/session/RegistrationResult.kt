package cloud.bradalin.photos.session

/** The result of a fresh registration: the live session plus the recovery phrase. */
data class RegistrationResult(val session: Session, val recoveryPhrase: String)
