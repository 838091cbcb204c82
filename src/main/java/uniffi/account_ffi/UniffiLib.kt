/*
 * Declares the JNA direct-mapped bindings to the native account_ffi library: account key, device,
 * recovery, login and registration functions, RustBuffer helpers, and future entry points for each
 * result type. Every binding is an external function on one object, and the first access to that
 * object runs its init block, which registers them all with the library. Structured arguments and
 * results cross the boundary as RustBuffer.ByValue structs, while key versions and handles travel
 * as plain Int or Long. The synchronous calls and the future complete calls take a
 * UniffiRustCallStatus as their last argument, into which the native side writes a code and error
 * buffer on failure.
 */
package uniffi.account_ffi

import com.sun.jna.Native

/**
 * Because this is a Kotlin object, the JVM runs its init block once, on first access to any
 * member, and every external below depends on that registration.
 */
internal object UniffiLib {
    init {
        // With JNA direct mapping, each external method of this class is bound by name to a symbol
        // in the library named by findLibraryName, so the Kotlin names here must match the
        // exported symbols exactly.
        Native.register(UniffiLib::class.java, findLibraryName("account_ffi"))
    }

    // Accessing the object runs the init block, which registers the native library
    internal fun ensureInitialized() {}

    /**
     * Both inputs are serialized buffers passed by value. The caller decodes the returned buffer
     * and, on a non-success status, reads the error from uniffi_out_err instead of the result.
     */
    external fun uniffi_account_ffi_fn_func_derive_key_encryption_key(
        `exportKey`: RustBuffer.ByValue,
        `keySalt`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * Mixes buffer arguments with keyVersion, which is a plain Int that needs no buffer and
     * crosses the boundary directly.
     */
    external fun uniffi_account_ffi_fn_func_device_aad(
        `enrollmentId`: RustBuffer.ByValue,
        `devicePublicKey`: RustBuffer.ByValue,
        `keyVersion`: Int,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * Takes the same enrollmentId and devicePublicKey pair as device_aad, but without keyVersion.
     */
    external fun uniffi_account_ffi_fn_func_device_pairing_sas(
        `enrollmentId`: RustBuffer.ByValue,
        `devicePublicKey`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * The device secret is the only input; generate_device_keypair below needs no input at all.
     */
    external fun uniffi_account_ffi_fn_func_device_public_key(
        `deviceSecret`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    external fun uniffi_account_ffi_fn_func_enroll_recovery(
        `phrase`: RustBuffer.ByValue,
        `masterKey`: RustBuffer.ByValue,
        `accountId`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * This generator and the next two take only the status struct, so all of their input comes
     * from the native side.
     */
    external fun uniffi_account_ffi_fn_func_generate_device_keypair(
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    external fun uniffi_account_ffi_fn_func_generate_master_key(
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    external fun uniffi_account_ffi_fn_func_generate_recovery_phrase(
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * Pairs by name with login_start. Besides the password, it needs state and response buffers,
     * in that argument order.
     */
    external fun uniffi_account_ffi_fn_func_login_finish(
        `password`: RustBuffer.ByValue,
        `state`: RustBuffer.ByValue,
        `response`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    external fun uniffi_account_ffi_fn_func_login_start(
        `password`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    external fun uniffi_account_ffi_fn_func_normalize_recovery_phrase(
        `phrase`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * The argument order here is secret, envelope, aad, while seal_master_key_for_device takes
     * public key, master key, aad. All of these are RustBuffer.ByValue, so swapping them still
     * compiles.
     */
    external fun uniffi_account_ffi_fn_func_open_device_envelope(
        `deviceSecret`: RustBuffer.ByValue,
        `envelope`: RustBuffer.ByValue,
        `aad`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * Takes four buffers and no keyVersion, unlike unwrap_master_key, which takes a key-encryption
     * key and a version in place of the phrase and salt.
     */
    external fun uniffi_account_ffi_fn_func_recover_master_key(
        `phrase`: RustBuffer.ByValue,
        `recoverySalt`: RustBuffer.ByValue,
        `envelope`: RustBuffer.ByValue,
        `accountId`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * Has the same signature shape as login_finish, so only the name tells them apart and a mix-up
     * compiles.
     */
    external fun uniffi_account_ffi_fn_func_register_finish(
        `password`: RustBuffer.ByValue,
        `state`: RustBuffer.ByValue,
        `response`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    external fun uniffi_account_ffi_fn_func_register_start(
        `password`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * The widest call here takes six buffers and an Int. The old and new export keys and salts are
     * separate buffers in this fixed order, and accountId and keyVersion come last.
     */
    external fun uniffi_account_ffi_fn_func_rewrap_master_key_envelope(
        `oldEnvelope`: RustBuffer.ByValue,
        `oldExportKey`: RustBuffer.ByValue,
        `oldKeySalt`: RustBuffer.ByValue,
        `newExportKey`: RustBuffer.ByValue,
        `newKeySalt`: RustBuffer.ByValue,
        `accountId`: RustBuffer.ByValue,
        `keyVersion`: Int,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    external fun uniffi_account_ffi_fn_func_seal_master_key_for_device(
        `devicePublicKey`: RustBuffer.ByValue,
        `masterKey`: RustBuffer.ByValue,
        `aad`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * Mirrors wrap_master_key, with the envelope in place of the master key. Both take accountId
     * and keyVersion as their last two data arguments.
     */
    external fun uniffi_account_ffi_fn_func_unwrap_master_key(
        `envelope`: RustBuffer.ByValue,
        `keyEncryptionKey`: RustBuffer.ByValue,
        `accountId`: RustBuffer.ByValue,
        `keyVersion`: Int,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    external fun uniffi_account_ffi_fn_func_wrap_master_key(
        `masterKey`: RustBuffer.ByValue,
        `keyEncryptionKey`: RustBuffer.ByValue,
        `accountId`: RustBuffer.ByValue,
        `keyVersion`: Int,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * The size is a 64-bit Long, and the result comes back as a RustBuffer.ByValue like every
     * other buffer here.
     */
    external fun ffi_account_ffi_rustbuffer_alloc(
        `size`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    external fun ffi_account_ffi_rustbuffer_from_bytes(
        `bytes`: ForeignBytes.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * Returns Unit, so the status struct is the only place a failed free is reported.
     */
    external fun ffi_account_ffi_rustbuffer_free(
        `buf`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit

    /**
     * buf is passed by value, so the native side works on a copy; callers must use the returned
     * struct, not the one they passed in.
     */
    external fun ffi_account_ffi_rustbuffer_reserve(
        `buf`: RustBuffer.ByValue,
        `additional`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * Future entry points come in groups of poll, cancel, free and complete for each result type,
     * all keyed by the same Long handle. Only complete takes a status struct, so poll, cancel and
     * free cannot report errors through one.
     */
    external fun ffi_account_ffi_rust_future_poll_u8(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_cancel_u8(
        `handle`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_free_u8(
        `handle`: Long
    ): Unit

    /**
     * Unsigned results use the signed Kotlin type of the same width. A u8 of 200 arrives as Byte
     * -56, and toInt() and 0xFF reads it back as 200.
     */
    external fun ffi_account_ffi_rust_future_complete_u8(
        `handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Byte

    external fun ffi_account_ffi_rust_future_poll_i8(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_cancel_i8(
        `handle`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_free_i8(
        `handle`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_complete_i8(
        `handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Byte

    external fun ffi_account_ffi_rust_future_poll_u16(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_cancel_u16(
        `handle`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_free_u16(
        `handle`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_complete_u16(
        `handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Short

    external fun ffi_account_ffi_rust_future_poll_i16(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_cancel_i16(
        `handle`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_free_i16(
        `handle`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_complete_i16(
        `handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Short

    external fun ffi_account_ffi_rust_future_poll_u32(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_cancel_u32(
        `handle`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_free_u32(
        `handle`: Long
    ): Unit

    /**
     * A u32 above Int.MAX_VALUE, such as 3000000000, arrives as -1294967296; toLong() and
     * 0xFFFFFFFF restores it.
     */
    external fun ffi_account_ffi_rust_future_complete_u32(
        `handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Int

    external fun ffi_account_ffi_rust_future_poll_i32(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_cancel_i32(
        `handle`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_free_i32(
        `handle`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_complete_i32(
        `handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Int

    external fun ffi_account_ffi_rust_future_poll_u64(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_cancel_u64(
        `handle`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_free_u64(
        `handle`: Long
    ): Unit

    /**
     * For the same reason, u64 values at or above 2^63 come back as a negative Long.
     */
    external fun ffi_account_ffi_rust_future_complete_u64(
        `handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long

    external fun ffi_account_ffi_rust_future_poll_i64(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_cancel_i64(
        `handle`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_free_i64(
        `handle`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_complete_i64(
        `handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long

    external fun ffi_account_ffi_rust_future_poll_f32(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_cancel_f32(
        `handle`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_free_f32(
        `handle`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_complete_f32(
        `handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Float

    external fun ffi_account_ffi_rust_future_poll_f64(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_cancel_f64(
        `handle`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_free_f64(
        `handle`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_complete_f64(
        `handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Double

    external fun ffi_account_ffi_rust_future_poll_rust_buffer(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_cancel_rust_buffer(
        `handle`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_free_rust_buffer(
        `handle`: Long
    ): Unit

    /**
     * Buffer-typed futures hand back a RustBuffer.ByValue, which is decoded like the synchronous
     * results above.
     */
    external fun ffi_account_ffi_rust_future_complete_rust_buffer(
        `handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    external fun ffi_account_ffi_rust_future_poll_void(
        `handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_cancel_void(
        `handle`: Long
    ): Unit

    external fun ffi_account_ffi_rust_future_free_void(
        `handle`: Long
    ): Unit

    /**
     * Void futures return Unit from complete, so the status struct is the only result.
     */
    external fun ffi_account_ffi_rust_future_complete_void(
        `handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit

}
