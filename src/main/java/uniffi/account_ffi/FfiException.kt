package uniffi.account_ffi

sealed class FfiException(message: String): Exception(message) {
        // Each variant is a nested class
        // Flat enums carries a string error message, so no special implementation is necessary.
        class InvalidKey(message: String) : FfiException(message)

        class InvalidMessage(message: String) : FfiException(message)

        class Protocol(message: String) : FfiException(message)

        class Envelope(message: String) : FfiException(message)

    /**
     * This named companion lets FfiException itself act as the error handler, turning a Rust error
     * buffer into a variant.
     */
    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<FfiException> {
        override fun lift(error_buf: RustBuffer.ByValue): FfiException = FfiConverterTypeFfiError.lift(error_buf)
    }

    
}
