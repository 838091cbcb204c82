package uniffi.account_ffi

/**
 * Turns the serialized error in error_buf into the caller's error type E.
 */
interface UniffiRustCallStatusErrorHandler<E> {
    // Callback invoked on an Err result
    fun lift(error_buf: RustBuffer.ByValue): E
}
