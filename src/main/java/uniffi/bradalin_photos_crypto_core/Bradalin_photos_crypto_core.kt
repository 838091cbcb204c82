package uniffi.bradalin_photos_crypto_core

import com.sun.jna.Native
import com.sun.jna.Structure
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

/**
 * These three codes are the only ones understood; any other value ends in an InternalException.
 */
internal const val UNIFFI_CALL_SUCCESS = 0.toByte()
internal const val UNIFFI_CALL_ERROR = 1.toByte()
internal const val UNIFFI_CALL_UNEXPECTED_ERROR = 2.toByte()

/**
 * JNA lays out fields in this order, so it must stay code then error_buf to match the native
 * struct.
 */
@Structure.FieldOrder("code", "error_buf")
internal open class UniffiRustCallStatus : Structure() {
    @JvmField var code: Byte = 0


    @JvmField var error_buf: RustBufferByValue = RustBufferByValue()
    // Variant passed by value across the boundary instead of by pointer.
    class UniffiByValue(
        code: Byte,
        error_buf: RustBufferByValue,
    ): UniffiRustCallStatus(), Structure.ByValue {
        init {
            this.code = code
            this.error_buf = error_buf
        }
    }

    fun isSuccess(): Boolean {
        return code == UNIFFI_CALL_SUCCESS
    }

    fun isError(): Boolean {
        return code == UNIFFI_CALL_ERROR
    }

    fun isPanic(): Boolean {
        return code == UNIFFI_CALL_UNEXPECTED_ERROR
    }
}

/**
 * Thrown for panics, unknown status codes and unexpected CALL_ERRORs, never for the declared error
 * variants.
 */
class InternalException(message: String) : kotlin.Exception(message)

interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E
}

/**
 * The native call fills in status through the callback, so the status is checked only after it
 * returns; on any non-success code this throws and the return value is never used, so callers lift
 * a result only after a successful call.
 */
private inline fun<U, E: kotlin.Exception> uniffiRustCallWithError(errorHandler: UniffiRustCallStatusErrorHandler<E>, callback: (UniffiRustCallStatus) -> U): U {
    var status = UniffiRustCallStatus()
    val return_value = callback(status)
    uniffiCheckCallStatus(errorHandler, status)
    return return_value
}

internal fun<E: kotlin.Exception> uniffiCheckCallStatus(errorHandler: UniffiRustCallStatusErrorHandler<E>, status: UniffiRustCallStatus) {

    when {
        status.isSuccess() -> return
        // Freeing error_buf is left to the handler's lift; the null handler below frees it
        // explicitly.
        status.isError() -> throw errorHandler.lift(status.error_buf)
        status.isPanic() -> {
            // A panic may carry a UTF-8 message in error_buf, and FfiConverterString.lift frees
            // that buffer after reading. An empty buffer means no message was sent.
            if (status.error_buf.len > 0) {
                throw InternalException(FfiConverterString.lift(status.error_buf))
            } else {
                throw InternalException("Rust panic")
            }
        }
        else -> throw InternalException("Unknown rust call status: $status.code")
    }
}

/**
 * Used for functions that declare no error type, so a CALL_ERROR here has no variant to lift into;
 * the buffer is freed and a generic InternalException is returned instead.
 */
internal object UniffiNullRustCallStatusErrorHandler: UniffiRustCallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
private inline fun <U> uniffiRustCall(crossinline callback: (UniffiRustCallStatus) -> U): U {
    return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback);
}

internal inline fun <T> uniffiTraitInterfaceCall(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
) {
    try {
        // writeReturn runs inside the try, so a failure while writing the result is reported
        // through the status too. Only kotlin.Exception is caught, so Errors propagate.
        writeReturn(makeCall())
    } catch(e: kotlin.Exception) {
        // stackTraceToString can itself throw; falling back to "" still lets the status be set so
        // the native caller sees UNEXPECTED_ERROR.
        val stackTrace = try { e.stackTraceToString() } catch (e1: Throwable) { "" }
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        callStatus.error_buf = FfiConverterString.lower(stackTrace)
    }
}

internal inline fun <T, reified E: Throwable> uniffiTraitInterfaceCallWithError(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
    lowerError: (E) -> RustBuffer.ByValue
) {
    try {
        writeReturn(makeCall())
    } catch(e: kotlin.Exception) {
        // E must be reified for this runtime type check; only exceptions of type E are reported as
        // CALL_ERROR, and everything else becomes UNEXPECTED_ERROR.
        if (e is E) {
            callStatus.code = UNIFFI_CALL_ERROR
            callStatus.error_buf = lowerError(e)
        } else {
            val stackTrace = try { e.stackTraceToString() } catch (e1: Throwable) { "" }
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            callStatus.error_buf = FfiConverterString.lower(stackTrace)
        }
    }
}
/**
 * Handles start at 1 and step by 2, so every handle is odd (1, 3, 5, ...) and 0 is never handed
 * out.
 */
internal class UniffiHandleMap<T: Any> {
    private val map = ConcurrentHashMap<Long, T>()
    private val counter = java.util.concurrent.atomic.AtomicLong(UNIFFI_HANDLEMAP_INITIAL)

    val size: Int
        get() = map.size

    fun insert(obj: T): Long {
        // getAndAdd is atomic, so concurrent inserts always receive distinct handles.
        val handle = counter.getAndAdd(UNIFFI_HANDLEMAP_DELTA)
        map.put(handle, obj)
        return handle
    }

    fun get(handle: Long) = map[handle] ?: throw InternalException("UniffiHandleMap.get: Invalid handle")

    fun remove(handle: Long) {
        // Removing a handle twice, or one that was never inserted, throws rather than passing
        // silently.
        map.remove(handle) ?: throw InternalException("UniffiHandleMap: Invalid handle")
    }
}

interface Disposable {
    fun destroy()

    companion object {
        // Nulls and values that are not Disposable are skipped. Only direct elements are
        // destroyed, and nested collections are not descended into. Maps destroy their values, not
        // their keys.
        fun destroy(vararg args: Any?) {
            for (arg in args) {
                when (arg) {
                    is Disposable -> arg.destroy()
                    is ArrayList<*> -> {
                        // ArrayList is also Iterable; it is matched first and walked by index
                        // instead.
                        for (idx in arg.indices) {
                            val element = arg[idx]
                            if (element is Disposable) {
                                element.destroy()
                            }
                        }
                    }
                    is Map<*, *> -> {
                        for (element in arg.values) {
                            if (element is Disposable) {
                                element.destroy()
                            }
                        }
                    }
                    is Iterable<*> -> {
                        for (element in arg) {
                            if (element is Disposable) {
                                element.destroy()
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The receiver is destroyed even when block throws. An exception from destroy is swallowed so it
 * cannot replace the block's result or exception. A null receiver is allowed and simply skipped.
 */
inline fun <T : Disposable?, R> T.use(block: (T) -> R) =
    try {
        block(this)
    } finally {
        try {
            if (this != null) this.destroy()
        } catch (e: Throwable) {
        }
    }

// The system property lets the native library name be overridden per component.
@Synchronized
private fun findLibraryName(componentName: String): String {
    // For this library the property is
    // "uniffi.component.bradalin_photos_crypto_core.libraryOverride"; when set, its value is used as
    // the library name instead of the default.
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    return "bradalin_photos_crypto_core"
}

// uniffi_bradalin_photos_crypto_core

@Suppress("UNUSED_PARAMETER")
/**
 * @suppress
 */
public object IntegrityCheckingUniffiLib {

    init {
        // Native.register binds this object's external functions to the named library on first
        // access of the object.
        Native.register(IntegrityCheckingUniffiLib::class.java, findLibraryName(componentName = "bradalin_photos_crypto_core"))
        
    }

    // Touching the object is enough to run the init block above.
    internal fun ensureInitialized() {
    }

    /**
     * Each checksum function returns a 16-bit value compared in uniffiCheckApiChecksums before any
     * real call is made.
     */
    external fun uniffi_bradalin_photos_crypto_core_checksum_func_create_account_keys(
    ): Short
    external fun uniffi_bradalin_photos_crypto_core_checksum_func_create_account_keys_with_kdf(
    ): Short
    external fun uniffi_bradalin_photos_crypto_core_checksum_func_decrypt_metadata(
    ): Short
    external fun uniffi_bradalin_photos_crypto_core_checksum_func_decrypt_photo(
    ): Short
    external fun uniffi_bradalin_photos_crypto_core_checksum_func_decrypt_photo_blob(
    ): Short
    external fun uniffi_bradalin_photos_crypto_core_checksum_func_derive_login_key(
    ): Short
    external fun uniffi_bradalin_photos_crypto_core_checksum_func_derive_media_key(
    ): Short
    external fun uniffi_bradalin_photos_crypto_core_checksum_func_derive_photo_key(
    ): Short
    external fun uniffi_bradalin_photos_crypto_core_checksum_func_encrypt_metadata(
    ): Short
    external fun uniffi_bradalin_photos_crypto_core_checksum_func_encrypt_photo(
    ): Short
    external fun uniffi_bradalin_photos_crypto_core_checksum_func_encrypt_photo_blob(
    ): Short
    external fun uniffi_bradalin_photos_crypto_core_checksum_func_generate_vault_key(
    ): Short
    external fun uniffi_bradalin_photos_crypto_core_checksum_func_media_digest(
    ): Short
    external fun uniffi_bradalin_photos_crypto_core_checksum_func_unlock_master_key(
    ): Short
    external fun uniffi_bradalin_photos_crypto_core_checksum_func_unlock_master_key_with_recovery_phrase(
    ): Short
    external fun uniffi_bradalin_photos_crypto_core_checksum_func_unwrap_key_with_raw_key(
    ): Short
    external fun uniffi_bradalin_photos_crypto_core_checksum_func_wrap_key_with_raw_key(
    ): Short
    external fun uniffi_bradalin_photos_crypto_core_checksum_func_wrap_master_key_for_password(
    ): Short
    external fun ffi_bradalin_photos_crypto_core_uniffi_contract_version(
    ): Int
    
}

@Suppress("UNUSED_PARAMETER")
/**
 * @suppress
 */
public object UniffiLib {

    init {
        Native.register(UniffiLib::class.java, findLibraryName(componentName = "bradalin_photos_crypto_core"))
        // Naming IntegrityCheckingUniffiLib here runs its own init first, so its library is
        // registered before the version and checksum calls. Any mismatch throws out of this init,
        // and the JVM then fails every later use of UniffiLib.
        uniffiCheckContractApiVersion(IntegrityCheckingUniffiLib)
            uniffiCheckApiChecksums(IntegrityCheckingUniffiLib)
        
    }

    // Touching the object is enough to run the init block above.
    internal fun ensureInitialized() {
    }

    external fun uniffi_bradalin_photos_crypto_core_fn_func_create_account_keys(`password`: RustBufferByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun uniffi_bradalin_photos_crypto_core_fn_func_create_account_keys_with_kdf(`password`: RustBufferByValue,`kdfMemKib`: Int,`kdfIters`: Int,`kdfParallelism`: Int,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun uniffi_bradalin_photos_crypto_core_fn_func_decrypt_metadata(`masterKeyB64`: RustBufferByValue,`ciphertextB64`: RustBufferByValue,`nonceB64`: RustBufferByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun uniffi_bradalin_photos_crypto_core_fn_func_decrypt_photo(`masterKeyB64`: RustBufferByValue,`contentId`: RustBufferByValue,`ciphertextB64`: RustBufferByValue,`nonceB64`: RustBufferByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun uniffi_bradalin_photos_crypto_core_fn_func_decrypt_photo_blob(`masterKeyB64`: RustBufferByValue,`contentId`: RustBufferByValue,`blob`: RustBufferByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun uniffi_bradalin_photos_crypto_core_fn_func_derive_login_key(`password`: RustBufferByValue,`params`: RustBufferByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun uniffi_bradalin_photos_crypto_core_fn_func_derive_media_key(`masterKeyB64`: RustBufferByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun uniffi_bradalin_photos_crypto_core_fn_func_derive_photo_key(`masterKeyB64`: RustBufferByValue,`contentId`: RustBufferByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun uniffi_bradalin_photos_crypto_core_fn_func_encrypt_metadata(`masterKeyB64`: RustBufferByValue,`plaintext`: RustBufferByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun uniffi_bradalin_photos_crypto_core_fn_func_encrypt_photo(`masterKeyB64`: RustBufferByValue,`contentId`: RustBufferByValue,`plaintext`: RustBufferByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun uniffi_bradalin_photos_crypto_core_fn_func_encrypt_photo_blob(`masterKeyB64`: RustBufferByValue,`contentId`: RustBufferByValue,`plaintext`: RustBufferByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun uniffi_bradalin_photos_crypto_core_fn_func_generate_vault_key(
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun uniffi_bradalin_photos_crypto_core_fn_func_media_digest(`masterKeyB64`: RustBufferByValue,`plaintext`: RustBufferByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun uniffi_bradalin_photos_crypto_core_fn_func_unlock_master_key(`password`: RustBufferByValue,`params`: RustBufferByValue,`encryptedMasterKey`: RustBufferByValue,`masterKeyNonce`: RustBufferByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun uniffi_bradalin_photos_crypto_core_fn_func_unlock_master_key_with_recovery_phrase(`recoveryPhrase`: RustBufferByValue,`encryptedRecoveryMasterKey`: RustBufferByValue,`recoveryMasterKeyNonce`: RustBufferByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun uniffi_bradalin_photos_crypto_core_fn_func_unwrap_key_with_raw_key(`encryptedKey`: RustBufferByValue,`nonceB64`: RustBufferByValue,`wrappingKeyB64`: RustBufferByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun uniffi_bradalin_photos_crypto_core_fn_func_wrap_key_with_raw_key(`keyB64`: RustBufferByValue,`wrappingKeyB64`: RustBufferByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun uniffi_bradalin_photos_crypto_core_fn_func_wrap_master_key_for_password(`masterKeyB64`: RustBufferByValue,`password`: RustBufferByValue,`params`: RustBufferByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun ffi_bradalin_photos_crypto_core_rustbuffer_alloc(`size`: Int,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun ffi_bradalin_photos_crypto_core_rustbuffer_from_bytes(`bytes`: ForeignBytesByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    external fun ffi_bradalin_photos_crypto_core_rustbuffer_free(`buf`: RustBufferByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun ffi_bradalin_photos_crypto_core_rustbuffer_reserve(`buf`: RustBufferByValue,`additional`: Int,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBufferByValue
    
}

private fun uniffiCheckContractApiVersion(lib: IntegrityCheckingUniffiLib) {
    // Get the bindings contract version from our ComponentInterface
    val bindings_contract_version = 30
    // Get the scaffolding contract version by calling the into the dylib
    val scaffolding_contract_version = lib.ffi_bradalin_photos_crypto_core_uniffi_contract_version()
    // The library must report exactly contract version 30, or loading stops here.
    if (bindings_contract_version != scaffolding_contract_version) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

@Suppress("UNUSED_PARAMETER")
private fun uniffiCheckApiChecksums(lib: IntegrityCheckingUniffiLib) {
    // Each native checksum is an unsigned 16-bit value read back as a signed Short, so the
    // expected constants go through toShort: 62854.toShort() is 62854 - 65536 = -2682, which
    // matches the bits the library returns.
    if (lib.uniffi_bradalin_photos_crypto_core_checksum_func_create_account_keys() != 62854.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bradalin_photos_crypto_core_checksum_func_create_account_keys_with_kdf() != 44574.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bradalin_photos_crypto_core_checksum_func_decrypt_metadata() != 4675.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bradalin_photos_crypto_core_checksum_func_decrypt_photo() != 37399.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bradalin_photos_crypto_core_checksum_func_decrypt_photo_blob() != 60415.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bradalin_photos_crypto_core_checksum_func_derive_login_key() != 64830.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bradalin_photos_crypto_core_checksum_func_derive_media_key() != 34905.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bradalin_photos_crypto_core_checksum_func_derive_photo_key() != 21222.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bradalin_photos_crypto_core_checksum_func_encrypt_metadata() != 65461.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bradalin_photos_crypto_core_checksum_func_encrypt_photo() != 37639.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bradalin_photos_crypto_core_checksum_func_encrypt_photo_blob() != 39740.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bradalin_photos_crypto_core_checksum_func_generate_vault_key() != 55295.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bradalin_photos_crypto_core_checksum_func_media_digest() != 14628.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bradalin_photos_crypto_core_checksum_func_unlock_master_key() != 63392.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bradalin_photos_crypto_core_checksum_func_unlock_master_key_with_recovery_phrase() != 18688.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bradalin_photos_crypto_core_checksum_func_unwrap_key_with_raw_key() != 62196.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bradalin_photos_crypto_core_checksum_func_wrap_key_with_raw_key() != 39.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bradalin_photos_crypto_core_checksum_func_wrap_master_key_for_password() != 24460.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * Forces both objects to initialize, which loads the library and runs the version and checksum
 * checks before any function is called.
 */
fun uniffiEnsureInitialized() {
    IntegrityCheckingUniffiLib.ensureInitialized()
    UniffiLib.ensureInitialized()
}

@Throws(CryptoCoreException::class)

fun `createAccountKeys`(`password`: kotlin.String,): AccountKeyBundle {
    // Arguments are lowered to buffers before the native call; the result buffer is lifted only
    // after the status check has passed.
    return FfiConverterTypeAccountKeyBundle.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_create_account_keys(FfiConverterString.lower(`password`),_status)
})
}

@Throws(CryptoCoreException::class)

fun `createAccountKeysWithKdf`(`password`: kotlin.String,`kdfMemKib`: kotlin.UInt,`kdfIters`: kotlin.UInt,`kdfParallelism`: kotlin.UInt,): AccountKeyBundle {
    return FfiConverterTypeAccountKeyBundle.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_create_account_keys_with_kdf(FfiConverterString.lower(`password`),FfiConverterUInt.lower(`kdfMemKib`),FfiConverterUInt.lower(`kdfIters`),FfiConverterUInt.lower(`kdfParallelism`),_status)
})
}

@Throws(CryptoCoreException::class)

fun `decryptMetadata`(`masterKeyB64`: kotlin.String,`ciphertextB64`: kotlin.String,`nonceB64`: kotlin.String,): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_decrypt_metadata(FfiConverterString.lower(`masterKeyB64`),FfiConverterString.lower(`ciphertextB64`),FfiConverterString.lower(`nonceB64`),_status)
})
}

@Throws(CryptoCoreException::class)

fun `decryptPhoto`(`masterKeyB64`: kotlin.String,`contentId`: kotlin.String,`ciphertextB64`: kotlin.String,`nonceB64`: kotlin.String,): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_decrypt_photo(FfiConverterString.lower(`masterKeyB64`),FfiConverterString.lower(`contentId`),FfiConverterString.lower(`ciphertextB64`),FfiConverterString.lower(`nonceB64`),_status)
})
}

@Throws(CryptoCoreException::class)

fun `decryptPhotoBlob`(`masterKeyB64`: kotlin.String,`contentId`: kotlin.String,`blob`: kotlin.ByteArray,): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_decrypt_photo_blob(FfiConverterString.lower(`masterKeyB64`),FfiConverterString.lower(`contentId`),FfiConverterByteArray.lower(`blob`),_status)
})
}

@Throws(CryptoCoreException::class)

fun `deriveLoginKey`(`password`: kotlin.String,`params`: KdfParams,): kotlin.String {
    return FfiConverterString.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_derive_login_key(FfiConverterString.lower(`password`),FfiConverterTypeKdfParams.lower(`params`),_status)
})
}

@Throws(CryptoCoreException::class)

fun `deriveMediaKey`(`masterKeyB64`: kotlin.String,): kotlin.String {
    return FfiConverterString.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_derive_media_key(FfiConverterString.lower(`masterKeyB64`),_status)
})
}

@Throws(CryptoCoreException::class)

fun `derivePhotoKey`(`masterKeyB64`: kotlin.String,`contentId`: kotlin.String,): kotlin.String {
    return FfiConverterString.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_derive_photo_key(FfiConverterString.lower(`masterKeyB64`),FfiConverterString.lower(`contentId`),_status)
})
}

@Throws(CryptoCoreException::class)

fun `encryptMetadata`(`masterKeyB64`: kotlin.String,`plaintext`: kotlin.ByteArray,): EncryptedValue {
    return FfiConverterTypeEncryptedValue.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_encrypt_metadata(FfiConverterString.lower(`masterKeyB64`),FfiConverterByteArray.lower(`plaintext`),_status)
})
}

@Throws(CryptoCoreException::class)

fun `encryptPhoto`(`masterKeyB64`: kotlin.String,`contentId`: kotlin.String,`plaintext`: kotlin.ByteArray,): EncryptedValue {
    return FfiConverterTypeEncryptedValue.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_encrypt_photo(FfiConverterString.lower(`masterKeyB64`),FfiConverterString.lower(`contentId`),FfiConverterByteArray.lower(`plaintext`),_status)
})
}

@Throws(CryptoCoreException::class)

fun `encryptPhotoBlob`(`masterKeyB64`: kotlin.String,`contentId`: kotlin.String,`plaintext`: kotlin.ByteArray,): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_encrypt_photo_blob(FfiConverterString.lower(`masterKeyB64`),FfiConverterString.lower(`contentId`),FfiConverterByteArray.lower(`plaintext`),_status)
})
}

/**
 * No error type is declared, so any CALL_ERROR from the library surfaces as InternalException
 * rather than CryptoCoreException.
 */
fun `generateVaultKey`(): kotlin.String {
    return FfiConverterString.lift(uniffiRustCall() { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_generate_vault_key(_status)
})
}

@Throws(CryptoCoreException::class)

fun `mediaDigest`(`masterKeyB64`: kotlin.String,`plaintext`: kotlin.ByteArray,): kotlin.String {
    return FfiConverterString.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_media_digest(FfiConverterString.lower(`masterKeyB64`),FfiConverterByteArray.lower(`plaintext`),_status)
})
}

@Throws(CryptoCoreException::class)

fun `unlockMasterKey`(`password`: kotlin.String,`params`: KdfParams,`encryptedMasterKey`: kotlin.String,`masterKeyNonce`: kotlin.String,): kotlin.String {
    return FfiConverterString.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_unlock_master_key(FfiConverterString.lower(`password`),FfiConverterTypeKdfParams.lower(`params`),FfiConverterString.lower(`encryptedMasterKey`),FfiConverterString.lower(`masterKeyNonce`),_status)
})
}

@Throws(CryptoCoreException::class)

fun `unlockMasterKeyWithRecoveryPhrase`(`recoveryPhrase`: kotlin.String,`encryptedRecoveryMasterKey`: kotlin.String,`recoveryMasterKeyNonce`: kotlin.String,): kotlin.String {
    return FfiConverterString.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_unlock_master_key_with_recovery_phrase(FfiConverterString.lower(`recoveryPhrase`),FfiConverterString.lower(`encryptedRecoveryMasterKey`),FfiConverterString.lower(`recoveryMasterKeyNonce`),_status)
})
}

@Throws(CryptoCoreException::class)

fun `unwrapKeyWithRawKey`(`encryptedKey`: kotlin.String,`nonceB64`: kotlin.String,`wrappingKeyB64`: kotlin.String,): kotlin.String {
    return FfiConverterString.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_unwrap_key_with_raw_key(FfiConverterString.lower(`encryptedKey`),FfiConverterString.lower(`nonceB64`),FfiConverterString.lower(`wrappingKeyB64`),_status)
})
}

@Throws(CryptoCoreException::class)

fun `wrapKeyWithRawKey`(`keyB64`: kotlin.String,`wrappingKeyB64`: kotlin.String,): WrappedMasterKey {
    return FfiConverterTypeWrappedMasterKey.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_wrap_key_with_raw_key(FfiConverterString.lower(`keyB64`),FfiConverterString.lower(`wrappingKeyB64`),_status)
})
}

@Throws(CryptoCoreException::class)

fun `wrapMasterKeyForPassword`(`masterKeyB64`: kotlin.String,`password`: kotlin.String,`params`: KdfParams,): WrappedMasterKey {
    return FfiConverterTypeWrappedMasterKey.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_wrap_master_key_for_password(FfiConverterString.lower(`masterKeyB64`),FfiConverterString.lower(`password`),FfiConverterTypeKdfParams.lower(`params`),_status)
})
}

@OptIn(kotlin.contracts.ExperimentalContracts::class)
public object FfiConverterUInt: FfiConverter<UInt, Int> {
    override fun lift(value: Int): UInt {
        // toUInt reinterprets bits rather than clamping: -1 becomes 4294967295.
        return value.toUInt()
    }

    override fun read(buf: ByteBuffer): UInt {
        return lift(buf.getInt())
    }

    override fun lower(value: UInt): Int {
        return value.toInt()
    }

    /**
     * A UInt always takes exactly 4 bytes.
     */
    override fun allocationSize(value: UInt) = 4UL

    override fun write(value: UInt, buf: ByteBuffer) {
        buf.putInt(lower(value))
    }
}

@OptIn(kotlin.contracts.ExperimentalContracts::class)
public object FfiConverterString: FfiConverter<String, RustBufferByValue> {
    // Note: we don't inherit from FfiConverterRustBuffer, because we use a
    // special encoding when lowering/lifting.  We can use `RustBuffer.len` to
    // store our length and avoid writing it out to the buffer.
    override fun lift(value: RustBufferByValue): String {
        // The buffer is freed in finally even when copying or decoding throws, so it is freed
        // exactly once and value must not be used after lift returns.
        try {
            val byteArr = ByteArray(value.len.toInt())
            value.asByteBuffer()!!.get(byteArr)
            // Malformed UTF-8 is replaced with U+FFFD by the JVM decoder rather than raising an
            // error.
            return byteArr.toString(Charsets.UTF_8)
        } finally {
            RustBuffer.free(value)
        }
    }

    override fun read(buf: ByteBuffer): String {
        // A negative length throws NegativeArraySizeException, and a length larger than the
        // remaining bytes throws BufferUnderflowException.
        val len = buf.getInt()
        val byteArr = ByteArray(len)
        buf.get(byteArr)
        return byteArr.toString(Charsets.UTF_8)
    }

    override fun lower(value: String): RustBufferByValue {
        // Kotlin's toByteArray defaults to UTF-8, which matches the decoding in lift and read. No
        // length prefix is written here because RustBuffer.len carries it; an empty string
        // allocates a zero-length buffer.
        val byteArr = value.toByteArray()
        // Ideally we'd pass these bytes to `ffi_bytebuffer_from_bytes`, but doing so would require us
        // to copy them into a JNA `Memory`. So we might as well directly copy them into a `RustBuffer`.
        val rbuf = RustBuffer.alloc(byteArr.size.toULong())
        rbuf.asByteBuffer()!!.put(byteArr)
        return rbuf
    }

    // We aren't sure exactly how many bytes our string will take, so we reserve the worst case:
    // the length prefix plus up to 3 UTF-8 bytes per UTF-16 unit.
    override fun allocationSize(value: String): ULong {
        val sizeForLength = 4UL
        // Worst case is 3 UTF-8 bytes per UTF-16 unit. For "héllo" (5 units) this reserves 4 + 15
        // = 19 bytes while 4 + 6 = 10 are written. A surrogate pair is 2 units and 4 bytes, so it
        // stays within the 6 reserved.
        val sizeForString = value.length.toULong() * 3UL
        return sizeForLength + sizeForString
    }

    override fun write(value: String, buf: ByteBuffer) {
        val byteArr = value.toByteArray()
        // The prefix is the UTF-8 byte count, not value.length; "é" writes a prefix of 2.
        buf.putInt(byteArr.size)
        buf.put(byteArr)
    }
}

sealed class CryptoCoreException(message: String): kotlin.Exception(message) {
    // Each variant is a nested class
    // Flat enums carries a string error message, so no special implementation is necessary.
    class InvalidInput(message: String) : CryptoCoreException(message) 
    class Decode(message: String) : CryptoCoreException(message) 
    class Crypto(message: String) : CryptoCoreException(message) 
    class Serialization(message: String) : CryptoCoreException(message) 
    /**
     * This nested InternalException is a different class from the top-level one; a catch of one
     * does not catch the other.
     */
    class InternalException(message: String) : CryptoCoreException(message) 
    
    /**
     * Because the companion implements the handler, the type name CryptoCoreException can be
     * passed directly as the handler argument in the calls above.
     */
    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<CryptoCoreException> {
        override fun lift(error_buf: RustBuffer.ByValue): CryptoCoreException = FfiConverterTypeCryptoCoreError.lift(error_buf)
    }
}

@OptIn(kotlin.contracts.ExperimentalContracts::class)
public object FfiConverterTypeCryptoCoreError : FfiConverterRustBuffer<CryptoCoreException> {
    override fun read(buf: ByteBuffer): CryptoCoreException {
        

        // Tags 1 to 5 map to the variants in declaration order and must match the native side. An
        // unknown tag throws RuntimeException, not CryptoCoreException.
        return when(buf.getInt()) {
            1 -> CryptoCoreException.InvalidInput(FfiConverterString.read(buf))
            2 -> CryptoCoreException.Decode(FfiConverterString.read(buf))
            3 -> CryptoCoreException.Crypto(FfiConverterString.read(buf))
            4 -> CryptoCoreException.Serialization(FfiConverterString.read(buf))
            5 -> CryptoCoreException.InternalException(FfiConverterString.read(buf))
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    /**
     * Four bytes cover only the tag; write emits the tag and nothing else.
     */
    override fun allocationSize(value: CryptoCoreException): ULong {
        return 4UL
    }

    override fun write(value: CryptoCoreException, buf: ByteBuffer) {
        when(value) {
            is CryptoCoreException.InvalidInput -> {
                buf.putInt(1)
                Unit
            }
            is CryptoCoreException.Decode -> {
                buf.putInt(2)
                Unit
            }
            is CryptoCoreException.Crypto -> {
                buf.putInt(3)
                Unit
            }
            is CryptoCoreException.Serialization -> {
                buf.putInt(4)
                Unit
            }
            is CryptoCoreException.InternalException -> {
                buf.putInt(5)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }


}


/**
 * Fields are written and read in this declared order; reordering them here without matching the
 * native side misreads every field after the change.
 */
public data class AccountKeyBundle (
    var `passwordHash`: kotlin.String, 
    var `kdfParams`: KdfParams, 
    var `encryptedMasterKey`: EncryptedValue, 
    var `encryptedRecoveryMasterKey`: EncryptedValue
) {
    
}

@OptIn(kotlin.contracts.ExperimentalContracts::class)
public object FfiConverterTypeAccountKeyBundle: FfiConverterRustBuffer<AccountKeyBundle> {
    override fun read(buf: ByteBuffer): AccountKeyBundle {
        // Read order must mirror write below: hash, KDF params, master key, then recovery key.
        return AccountKeyBundle(
            FfiConverterString.read(buf),
            FfiConverterTypeKdfParams.read(buf),
            FfiConverterTypeEncryptedValue.read(buf),
            FfiConverterTypeEncryptedValue.read(buf),
        )
    }

    /**
     * The sum of each field's worst-case size. A bundle with empty strings still reserves 4 bytes
     * per string prefix plus 12 for the three KDF integers.
     */
    override fun allocationSize(value: AccountKeyBundle) = (
            FfiConverterString.allocationSize(value.`passwordHash`) +
            FfiConverterTypeKdfParams.allocationSize(value.`kdfParams`) +
            FfiConverterTypeEncryptedValue.allocationSize(value.`encryptedMasterKey`) +
            FfiConverterTypeEncryptedValue.allocationSize(value.`encryptedRecoveryMasterKey`)
    )

    override fun write(value: AccountKeyBundle, buf: ByteBuffer) {
            FfiConverterString.write(value.`passwordHash`, buf)
            FfiConverterTypeKdfParams.write(value.`kdfParams`, buf)
            FfiConverterTypeEncryptedValue.write(value.`encryptedMasterKey`, buf)
            FfiConverterTypeEncryptedValue.write(value.`encryptedRecoveryMasterKey`, buf)
    }
}


/**
 * Two length-prefixed strings, ciphertext first.
 */
public data class EncryptedValue (
    var `ciphertextB64`: kotlin.String, 
    var `nonceB64`: kotlin.String
) {
    
}

@OptIn(kotlin.contracts.ExperimentalContracts::class)
public object FfiConverterTypeEncryptedValue: FfiConverterRustBuffer<EncryptedValue> {
    override fun read(buf: ByteBuffer): EncryptedValue {
        return EncryptedValue(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * With 16-character ciphertext and nonce strings this reserves (4 + 48) + (4 + 48) = 104
     * bytes.
     */
    override fun allocationSize(value: EncryptedValue) = (
            FfiConverterString.allocationSize(value.`ciphertextB64`) +
            FfiConverterString.allocationSize(value.`nonceB64`)
    )

    override fun write(value: EncryptedValue, buf: ByteBuffer) {
            FfiConverterString.write(value.`ciphertextB64`, buf)
            FfiConverterString.write(value.`nonceB64`, buf)
    }
}


/**
 * On the wire this is three 4-byte integers followed by a length-prefixed salt string.
 */
public data class KdfParams (
    var `memKib`: kotlin.UInt, 
    var `iters`: kotlin.UInt, 
    var `parallelism`: kotlin.UInt, 
    var `saltB64`: kotlin.String
) {
    
}

@OptIn(kotlin.contracts.ExperimentalContracts::class)
public object FfiConverterTypeKdfParams: FfiConverterRustBuffer<KdfParams> {
    override fun read(buf: ByteBuffer): KdfParams {
        return KdfParams(
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * For a 24-character salt this reserves 12 + 4 + 72 = 88 bytes.
     */
    override fun allocationSize(value: KdfParams) = (
            FfiConverterUInt.allocationSize(value.`memKib`) +
            FfiConverterUInt.allocationSize(value.`iters`) +
            FfiConverterUInt.allocationSize(value.`parallelism`) +
            FfiConverterString.allocationSize(value.`saltB64`)
    )

    override fun write(value: KdfParams, buf: ByteBuffer) {
            FfiConverterUInt.write(value.`memKib`, buf)
            FfiConverterUInt.write(value.`iters`, buf)
            FfiConverterUInt.write(value.`parallelism`, buf)
            FfiConverterString.write(value.`saltB64`, buf)
    }
}


/**
 * Same wire layout as EncryptedValue: key string first, then nonce.
 */
public data class WrappedMasterKey (
    var `encryptedKey`: kotlin.String, 
    var `nonceB64`: kotlin.String
) {
    
}

@OptIn(kotlin.contracts.ExperimentalContracts::class)
public object FfiConverterTypeWrappedMasterKey: FfiConverterRustBuffer<WrappedMasterKey> {
    override fun read(buf: ByteBuffer): WrappedMasterKey {
        return WrappedMasterKey(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: WrappedMasterKey) = (
            FfiConverterString.allocationSize(value.`encryptedKey`) +
            FfiConverterString.allocationSize(value.`nonceB64`)
    )

    override fun write(value: WrappedMasterKey, buf: ByteBuffer) {
            FfiConverterString.write(value.`encryptedKey`, buf)
            FfiConverterString.write(value.`nonceB64`, buf)
    }
}



/**
 * Starting at 1 with a step of 2 keeps every handle odd.
 */
private const val UNIFFI_HANDLEMAP_INITIAL = 1.toLong()
private const val UNIFFI_HANDLEMAP_DELTA = 2.toLong()
