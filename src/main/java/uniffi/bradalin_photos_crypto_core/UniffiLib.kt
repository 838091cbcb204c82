/*
 * Declares the native crypto core's C interface as JNA direct-mapped functions on one singleton,
 * in three groups: account and key operations, buffer management, and per-type future handling.
 * Each crypto function takes its inputs as RustBuffer values, except the three KDF tuning Ints,
 * and returns a RustBuffer. Each also ends with a UniffiRustCallStatus that the native side fills
 * in, so callers learn success or failure from that struct rather than from the returned value.
 * The buffer functions allocate, wrap, grow and release the RustBuffer memory these calls
 * exchange. The future functions come in sets of poll, cancel, free and complete for each result
 * type, and only complete reports a status.
 */
package uniffi.bradalin_photos_crypto_core

import com.sun.jna.Native

// Direct-mapped JNA bindings to the native crypto core library.
internal object UniffiLib {
    /**
     * Direct mapping binds every external fun below to the native symbol of the same name when
     * this object is first initialised, so no native call can run before the library is
     * registered and its contract version and checksums are checked.
     */
    init {
        // Direct mapping matches each external fun to a native symbol by its name, so the Kotlin
        // names below must stay identical to the library's symbols.
        Native.register(UniffiLib::class.java, findLibraryName("bradalin_photos_crypto_core"))
        // Both checks run after registration and against IntegrityCheckingUniffiLib rather than
        // this object. If either throws, the JVM fails initialisation with
        // ExceptionInInitializerError, and every later access to UniffiLib gets
        // NoClassDefFoundError, so a mismatched library never becomes callable here.
        uniffiCheckContractApiVersion(IntegrityCheckingUniffiLib)
        uniffiCheckApiChecksums(IntegrityCheckingUniffiLib)
    }

    /**
     * The body is empty, but calling it makes the JVM run the init block above if it has not yet
     * run, so a caller can load and verify the library before its first crypto call.
     */
    internal fun ensureInitialized() {}

    /**
     * No KDF settings are passed here, unlike the _with_kdf variant below, which takes them as
     * three separate Ints.
     */
    external fun uniffi_bradalin_photos_crypto_core_fn_func_create_account_keys(
        `password`: RustBuffer.ByValue,
        _uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * The three KDF settings cross as signed 32-bit Ints by value, not inside a buffer, so on this
     * side each is capped at Int.MAX_VALUE (2147483647).
     */
    external fun uniffi_bradalin_photos_crypto_core_fn_func_create_account_keys_with_kdf(
        `password`: RustBuffer.ByValue,
        `kdfMemKib`: Int,
        `kdfIters`: Int,
        `kdfParallelism`: Int,
        _uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * The status is a JNA Structure passed without ByValue, so JNA hands native code a pointer to
     * it and reads the written code and error_buf back after the call. The same holds for every
     * status parameter in this object.
     */
    external fun uniffi_bradalin_photos_crypto_core_fn_func_decrypt_metadata(
        `masterKeyB64`: RustBuffer.ByValue,
        `ciphertextB64`: RustBuffer.ByValue,
        `nonceB64`: RustBuffer.ByValue,
        _uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * Takes a contentId buffer in addition to the key, ciphertext and nonce that decrypt_metadata
     * takes.
     */
    external fun uniffi_bradalin_photos_crypto_core_fn_func_decrypt_photo(
        `masterKeyB64`: RustBuffer.ByValue,
        `contentId`: RustBuffer.ByValue,
        `ciphertextB64`: RustBuffer.ByValue,
        `nonceB64`: RustBuffer.ByValue,
        _uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * Takes a single blob buffer where decrypt_photo takes separate ciphertext and nonce buffers.
     */
    external fun uniffi_bradalin_photos_crypto_core_fn_func_decrypt_photo_blob(
        `masterKeyB64`: RustBuffer.ByValue,
        `contentId`: RustBuffer.ByValue,
        `blob`: RustBuffer.ByValue,
        _uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    external fun uniffi_bradalin_photos_crypto_core_fn_func_derive_login_key(
        `password`: RustBuffer.ByValue,
        `params`: RustBuffer.ByValue,
        _uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    external fun uniffi_bradalin_photos_crypto_core_fn_func_derive_media_key(
        `masterKeyB64`: RustBuffer.ByValue,
        _uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * Same inputs as derive_media_key with an added contentId buffer.
     */
    external fun uniffi_bradalin_photos_crypto_core_fn_func_derive_photo_key(
        `masterKeyB64`: RustBuffer.ByValue,
        `contentId`: RustBuffer.ByValue,
        _uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * Takes no nonce buffer, unlike decrypt_metadata; its only inputs are the master key and the
     * plaintext.
     */
    external fun uniffi_bradalin_photos_crypto_core_fn_func_encrypt_metadata(
        `masterKeyB64`: RustBuffer.ByValue,
        `plaintext`: RustBuffer.ByValue,
        _uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    external fun uniffi_bradalin_photos_crypto_core_fn_func_encrypt_photo(
        `masterKeyB64`: RustBuffer.ByValue,
        `contentId`: RustBuffer.ByValue,
        `plaintext`: RustBuffer.ByValue,
        _uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * Its parameter list matches encrypt_photo exactly and the two differ only by symbol, so
     * swapping one for the other still compiles.
     */
    external fun uniffi_bradalin_photos_crypto_core_fn_func_encrypt_photo_blob(
        `masterKeyB64`: RustBuffer.ByValue,
        `contentId`: RustBuffer.ByValue,
        `plaintext`: RustBuffer.ByValue,
        _uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * Takes no input; the status struct is its only argument.
     */
    external fun uniffi_bradalin_photos_crypto_core_fn_func_generate_vault_key(
        _uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    external fun uniffi_bradalin_photos_crypto_core_fn_func_media_digest(
        `masterKeyB64`: RustBuffer.ByValue,
        `plaintext`: RustBuffer.ByValue,
        _uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * Takes the same password and params buffers as derive_login_key, plus the encrypted master
     * key and its nonce.
     */
    external fun uniffi_bradalin_photos_crypto_core_fn_func_unlock_master_key(
        `password`: RustBuffer.ByValue,
        `params`: RustBuffer.ByValue,
        `encryptedMasterKey`: RustBuffer.ByValue,
        `masterKeyNonce`: RustBuffer.ByValue,
        _uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * Unlike unlock_master_key, takes no params buffer, only the phrase, the encrypted key and its
     * nonce.
     */
    external fun uniffi_bradalin_photos_crypto_core_fn_func_unlock_master_key_with_recovery_phrase(
        `recoveryPhrase`: RustBuffer.ByValue,
        `encryptedRecoveryMasterKey`: RustBuffer.ByValue,
        `recoveryMasterKeyNonce`: RustBuffer.ByValue,
        _uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * Takes a nonce buffer that its counterpart wrap_key_with_raw_key does not accept as input.
     */
    external fun uniffi_bradalin_photos_crypto_core_fn_func_unwrap_key_with_raw_key(
        `encryptedKey`: RustBuffer.ByValue,
        `nonceB64`: RustBuffer.ByValue,
        `wrappingKeyB64`: RustBuffer.ByValue,
        _uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    external fun uniffi_bradalin_photos_crypto_core_fn_func_wrap_key_with_raw_key(
        `keyB64`: RustBuffer.ByValue,
        `wrappingKeyB64`: RustBuffer.ByValue,
        _uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    external fun uniffi_bradalin_photos_crypto_core_fn_func_wrap_master_key_for_password(
        `masterKeyB64`: RustBuffer.ByValue,
        `password`: RustBuffer.ByValue,
        `params`: RustBuffer.ByValue,
        _uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * The size is a 64-bit Long, so a length held in a Kotlin Int must be widened before the call.
     */
    external fun ffi_bradalin_photos_crypto_core_rustbuffer_alloc(
        `size`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * ForeignBytes is passed by value, so the struct describing the Kotlin-side bytes is copied
     * into the call rather than referenced.
     */
    external fun ffi_bradalin_photos_crypto_core_rustbuffer_from_bytes(
        `bytes`: ForeignBytes.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * Returns nothing, so a failure shows only in the status struct.
     */
    external fun ffi_bradalin_photos_crypto_core_rustbuffer_free(
        `buf`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    /**
     * The buffer goes in by value, so native code cannot change the caller's copy, and any grown
     * capacity is visible only through the returned buffer.
     */
    external fun ffi_bradalin_photos_crypto_core_rustbuffer_reserve(
        `buf`: RustBuffer.ByValue,
        `additional`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * Each result type has poll, cancel, free and complete entries keyed by the same Long handle.
     * Poll also takes a UniffiRustFutureContinuationCallback and a Long callbackData, which has
     * the same type as the callback's data parameter.
     */
    external fun ffi_bradalin_photos_crypto_core_rust_future_poll_u8(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_cancel_u8(
        `handle`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_free_u8(`handle`: Long): Unit

    /**
     * An unsigned 8-bit result comes back in a signed Byte; for example, 200 reads as -56 until
     * masked with 0xFF.
     */
    external fun ffi_bradalin_photos_crypto_core_rust_future_complete_u8(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Byte

    external fun ffi_bradalin_photos_crypto_core_rust_future_poll_i8(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_cancel_i8(
        `handle`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_free_i8(`handle`: Long): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_complete_i8(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Byte

    external fun ffi_bradalin_photos_crypto_core_rust_future_poll_u16(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_cancel_u16(
        `handle`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_free_u16(`handle`: Long): Unit

    /**
     * Unsigned 16-bit results land in a signed Short, so 40000 reads as -25536.
     */
    external fun ffi_bradalin_photos_crypto_core_rust_future_complete_u16(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Short

    external fun ffi_bradalin_photos_crypto_core_rust_future_poll_i16(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_cancel_i16(
        `handle`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_free_i16(`handle`: Long): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_complete_i16(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Short

    external fun ffi_bradalin_photos_crypto_core_rust_future_poll_u32(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_cancel_u32(
        `handle`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_free_u32(`handle`: Long): Unit

    /**
     * Unsigned 32-bit results land in a signed Int, so 3000000000 reads as -1294967296.
     */
    external fun ffi_bradalin_photos_crypto_core_rust_future_complete_u32(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Int

    external fun ffi_bradalin_photos_crypto_core_rust_future_poll_i32(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_cancel_i32(
        `handle`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_free_i32(`handle`: Long): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_complete_i32(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Int

    external fun ffi_bradalin_photos_crypto_core_rust_future_poll_u64(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_cancel_u64(
        `handle`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_free_u64(`handle`: Long): Unit

    /**
     * Unsigned 64-bit results land in a signed Long, so values at or above 2^63 read as negative;
     * for example, 2^64 - 1 reads as -1.
     */
    external fun ffi_bradalin_photos_crypto_core_rust_future_complete_u64(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Long

    external fun ffi_bradalin_photos_crypto_core_rust_future_poll_i64(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_cancel_i64(
        `handle`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_free_i64(`handle`: Long): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_complete_i64(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Long

    external fun ffi_bradalin_photos_crypto_core_rust_future_poll_f32(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_cancel_f32(
        `handle`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_free_f32(`handle`: Long): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_complete_f32(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Float

    external fun ffi_bradalin_photos_crypto_core_rust_future_poll_f64(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_cancel_f64(
        `handle`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_free_f64(`handle`: Long): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_complete_f64(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Double

    external fun ffi_bradalin_photos_crypto_core_rust_future_poll_rust_buffer(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_cancel_rust_buffer(
        `handle`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_free_rust_buffer(`handle`: Long): Unit

    /**
     * Returns a RustBuffer by value, the same type every crypto function above returns.
     */
    external fun ffi_bradalin_photos_crypto_core_rust_future_complete_rust_buffer(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue

    external fun ffi_bradalin_photos_crypto_core_rust_future_poll_void(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_cancel_void(
        `handle`: Long,
    ): Unit

    external fun ffi_bradalin_photos_crypto_core_rust_future_free_void(`handle`: Long): Unit

    /**
     * Returns Unit yet still takes a status, because complete is the only call in each set through
     * which an error can be reported.
     */
    external fun ffi_bradalin_photos_crypto_core_rust_future_complete_void(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Unit

}
