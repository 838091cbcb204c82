package uniffi.account_ffi

/**
 * Results of the client registration finish step.
 */
data class RegistrationFinish (
    var `message`: kotlin.ByteArray, 
    var `exportKey`: kotlin.ByteArray, 
) {
    /**
     * Empty companion object lets extension functions be declared on the type itself.
     */
    companion object
}
