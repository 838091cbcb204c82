/*
 * Turns an unexpected error status into an InternalException, freeing the error buffer without
 * reading it.
 */
package uniffi.bradalin_photos_crypto_core

internal object UniffiNullRustCallStatusErrorHandler : UniffiRustCallStatusErrorHandler<InternalException> {
    @Throws(InternalException::class)override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
