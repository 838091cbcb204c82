/*
 * Lets each caller decide how an error buffer becomes its error type.
 */
package uniffi.bradalin_photos_crypto_core

interface UniffiRustCallStatusErrorHandler<E> {
    @Throws(InternalException::class)public fun lift(error_buf: RustBuffer.ByValue): E
}
