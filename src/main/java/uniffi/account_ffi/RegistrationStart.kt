package uniffi.account_ffi

/**
 * Outbound `(message, state)` pair for a registration start step.
 */
data class RegistrationStart (
    var `message`: kotlin.ByteArray, 
    var `state`: kotlin.ByteArray, 
) {
    /**
     * Fields are mutable vars, so data-class equality compares the arrays by reference.
     */
    companion object
}
