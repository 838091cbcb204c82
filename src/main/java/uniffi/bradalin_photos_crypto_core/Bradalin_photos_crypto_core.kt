/*
 * Exposes a native cryptography library to Kotlin through UniFFI and JNA, covering account key
 * creation, key wrapping and unwrapping, media key and digest derivation, and encryption and
 * decryption of photos and metadata. Each public function lowers its arguments, makes one native
 * call with a fresh UniffiRustCallStatus, checks that status, and only then lifts the result. An
 * error status is turned into a CryptoCoreException variant, and a panic or unknown status into
 * InternalException. IntegrityCheckingUniffiLib binds the checksum and contract-version entry
 * points, which the two check functions compare against fixed values. uniffiEnsureInitialized
 * forces the library objects to load, this file's object first.
 */
package uniffi.bradalin_photos_crypto_core

import com.sun.jna.Native
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.Serializable

/**
 * These are the codes written into callStatus.code by the trait-interface helpers below: 0 means
 * success, 1 means an expected error whose buffer holds the lowered error, and 2 means an
 * unexpected failure whose buffer holds a message string.
 */
internal const val UNIFFI_CALL_SUCCESS = 0.toByte()
internal const val UNIFFI_CALL_ERROR = 1.toByte()
internal const val UNIFFI_CALL_UNEXPECTED_ERROR = 2.toByte()

/**
 * Thrown for native panics, unrecognised status codes, and handles that UniffiHandleMap does not
 * hold.
 */
class InternalException(message: String) : kotlin.Exception(message)

/**
 * Creates a fresh status, lets the callback make the native call that fills it, then checks it.
 * Because uniffiCheckCallStatus throws on any non-success code, a return value produced alongside
 * an error is dropped and never reaches the caller.
 */
private inline fun<U, E: kotlin.Exception> uniffiRustCallWithError(errorHandler: UniffiRustCallStatusErrorHandler<E>, callback: (UniffiRustCallStatus) -> U): U {
    var status = UniffiRustCallStatus()
    val return_value = callback(status)
    uniffiCheckCallStatus(errorHandler, status)
    return return_value
}

/**
 * The branches are checked in order: success returns, an error is lifted by the handler and
 * thrown, and a panic becomes InternalException. Every other status also throws.
 */
internal fun<E: kotlin.Exception> uniffiCheckCallStatus(errorHandler: UniffiRustCallStatusErrorHandler<E>, status: UniffiRustCallStatus) {

    when {
        status.isSuccess() -> return
        // Freeing error_buf is left to the handler's lift; the null handler frees it
        // explicitly.
        status.isError() -> throw errorHandler.lift(status.error_buf)
        status.isPanic() -> {
            // A panic can arrive with an empty buffer, so a fixed message is used instead of
            // lifting a zero-length string.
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
 * Used by functions that declare no error type, such as generateVaultKey. Their statuses still go
 * through the same check.
 */
private inline fun <U> uniffiRustCall(crossinline callback: (UniffiRustCallStatus) -> U): U {
    return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback);
}

/**
 * This runs the reverse direction, where native code calls into Kotlin. The result is written
 * through writeReturn. An Exception thrown by either makeCall or writeReturn becomes code 2 with
 * the stack trace as its message. Throwables that are not Exceptions are not caught and propagate.
 */
internal inline fun <T> uniffiTraitInterfaceCall(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
) {
    try {
        writeReturn(makeCall())
    } catch(e: kotlin.Exception) {
        // Formatting the trace can fail in its own right, so an empty string is used as a fallback
        // to make sure the status is still set.
        val stackTrace = try { e.stackTraceToString() } catch (e1: Throwable) { "" }
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        callStatus.error_buf = FfiConverterString.lower(stackTrace)
    }
}

/**
 * E is reified so that the `is E` test works at runtime. Exceptions of type E become code 1, with
 * lowerError producing the buffer. Any other Exception is reported as code 2, exactly as in
 * uniffiTraitInterfaceCall.
 */
internal inline fun <T, reified E: Throwable> uniffiTraitInterfaceCallWithError(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
    lowerError: (E) -> RustBuffer.ByValue
) {
    try {
        writeReturn(makeCall())
    } catch(e: kotlin.Exception) {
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
 * Stores objects under numeric handles in a concurrent map. The counter starts at
 * UNIFFI_HANDLEMAP_INITIAL (1) and grows by UNIFFI_HANDLEMAP_DELTA (2), so handles run 1, 3, 5 and
 * so on. They stay odd even if the Long wraps, because Long.MAX_VALUE is odd.
 */
internal class UniffiHandleMap<T: Any> {
    private val map = ConcurrentHashMap<Long, T>()
    private val counter = java.util.concurrent.atomic.AtomicLong(UNIFFI_HANDLEMAP_INITIAL)

    val size: Int
        get() = map.size

    fun insert(obj: T): Long {
        // getAndAdd is atomic and returns the old value, so concurrent inserts never share a
        // handle. For example, the first insert gets 1 and leaves the counter at 3, and the next
        // insert gets 3.
        val handle = counter.getAndAdd(UNIFFI_HANDLEMAP_DELTA)
        map.put(handle, obj)
        return handle
    }

    /**
     * The entry stays in the map after get. A handle that was never issued or has already been
     * removed throws.
     */
    fun get(handle: Long) = map[handle] ?: throw InternalException("UniffiHandleMap.get: Invalid handle")

    /**
     * A second remove of the same handle finds nothing and throws, rather than passing silently.
     */
    fun remove(handle: Long) {
        map.remove(handle) ?: throw InternalException("UniffiHandleMap: Invalid handle")
    }
}

interface Disposable {
    fun destroy()

    companion object {
        // Arguments are matched in branch order. ArrayList elements are walked by index, only the
        // values of a Map are destroyed (never the keys), and any other Iterable is walked by
        // iteration. Nested collections are not descended into unless they are Disposable
        // themselves. Nulls and all other values are ignored.
        fun destroy(vararg args: Any?) {
            for (arg in args) {
                when (arg) {
                    is Disposable -> arg.destroy()
                    is ArrayList<*> -> {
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
 * Returns the block's result and destroys the receiver afterwards, even when the block throws. A
 * null receiver is allowed. Any Throwable from destroy is swallowed, so it cannot replace the
 * block's own result or exception.
 */
inline fun <T : Disposable?, R> T.use(block: (T) -> R) =
    try {
        block(this)
    } finally {
        try {
            this?.destroy()
        } catch (e: Throwable) {
        }
    }

// The system property lets the native library name be overridden per component.
@Synchronized
internal fun findLibraryName(componentName: String): String {
    // For this library the property is
    // "uniffi.component.bradalin_photos_crypto_core.libraryOverride"; when set, its value is used as
    // the library name instead of the default.
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    // Setting the system property before the library objects are first touched changes which
    // native library is loaded.
    if (libOverride != null) {
        return libOverride
    }
    // This is the default base name. JNA maps it to the platform's file naming, for example
    // libbradalin_photos_crypto_core.so on Linux.
    return "bradalin_photos_crypto_core"
}

// uniffi_bradalin_photos_crypto_core

/**
 * @suppress
 */
public object IntegrityCheckingUniffiLib {

    /**
     * Native.register binds every external function of this object to the named library. It runs
     * once, on the first access to the object, so any loading or linking failure appears at that
     * first access.
     */
    init {
        Native.register(IntegrityCheckingUniffiLib::class.java, findLibraryName(componentName = "bradalin_photos_crypto_core"))
        
    }

    // Touching the object is enough to run the init block above.
    internal fun ensureInitialized() {
    }

    /**
     * Each checksum entry point returns a Short that uniffiCheckApiChecksums compares with a fixed
     * value. There is one entry point for each exported function wrapped further down.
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
    /**
     * The result is compared with the bindings' own value of 30 in uniffiCheckContractApiVersion.
     */
    external fun ffi_bradalin_photos_crypto_core_uniffi_contract_version(
    ): Int
    
}

/**
 * Any difference throws. For example, a library reporting 29 would fail here before any wrapper is
 * used.
 */
internal fun uniffiCheckContractApiVersion(lib: IntegrityCheckingUniffiLib) {
    // Get the bindings contract version from our ComponentInterface
    val bindings_contract_version = 30
    // Get the scaffolding contract version by calling the into the dylib
    val scaffolding_contract_version = lib.ffi_bradalin_photos_crypto_core_uniffi_contract_version()
    if (bindings_contract_version != scaffolding_contract_version) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * The checks run in a fixed order, and the first mismatch throws, so later functions are not
 * checked. Constants above 32767 wrap when converted with toShort. For example, 62854.toShort() is
 * -2682, which has the same 16-bit pattern as the Short the library returns.
 */
@Suppress("UNUSED_PARAMETER")
internal fun uniffiCheckApiChecksums(lib: IntegrityCheckingUniffiLib) {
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
 * Touching both objects runs their init blocks. IntegrityCheckingUniffiLib is loaded first, then
 * UniffiLib.
 */
fun uniffiEnsureInitialized() {
    IntegrityCheckingUniffiLib.ensureInitialized()
    UniffiLib.ensureInitialized()
}

/**
 * Passing CryptoCoreException as a value refers to its ErrorHandler companion, which lifts error
 * buffers into variants. The AccountKeyBundle is lifted only after the status check has passed.
 */
@Throws(CryptoCoreException::class)

fun `createAccountKeys`(`password`: kotlin.String,): AccountKeyBundle {
    return FfiConverterTypeAccountKeyBundle.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_create_account_keys(FfiConverterString.lower(`password`),_status)
})
}

/**
 * Same flow as createAccountKeys, but the three UInt KDF settings are passed to the native side
 * instead of being chosen there.
 */
@Throws(CryptoCoreException::class)

fun `createAccountKeysWithKdf`(`password`: kotlin.String,`kdfMemKib`: kotlin.UInt,`kdfIters`: kotlin.UInt,`kdfParallelism`: kotlin.UInt,): AccountKeyBundle {
    return FfiConverterTypeAccountKeyBundle.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_create_account_keys_with_kdf(FfiConverterString.lower(`password`),FfiConverterUInt.lower(`kdfMemKib`),FfiConverterUInt.lower(`kdfIters`),FfiConverterUInt.lower(`kdfParallelism`),_status)
})
}

/**
 * Takes the key, ciphertext and nonce as strings and returns plaintext bytes. Any native failure
 * is thrown as a CryptoCoreException variant rather than returned.
 */
@Throws(CryptoCoreException::class)

fun `decryptMetadata`(`masterKeyB64`: kotlin.String,`ciphertextB64`: kotlin.String,`nonceB64`: kotlin.String,): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_decrypt_metadata(FfiConverterString.lower(`masterKeyB64`),FfiConverterString.lower(`ciphertextB64`),FfiConverterString.lower(`nonceB64`),_status)
})
}

/**
 * Like decryptMetadata, but also passes contentId to the native call alongside the key.
 */
@Throws(CryptoCoreException::class)

fun `decryptPhoto`(`masterKeyB64`: kotlin.String,`contentId`: kotlin.String,`ciphertextB64`: kotlin.String,`nonceB64`: kotlin.String,): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_decrypt_photo(FfiConverterString.lower(`masterKeyB64`),FfiConverterString.lower(`contentId`),FfiConverterString.lower(`ciphertextB64`),FfiConverterString.lower(`nonceB64`),_status)
})
}

/**
 * Takes the encrypted input as one byte array rather than separate ciphertext and nonce strings,
 * and returns plaintext bytes.
 */
@Throws(CryptoCoreException::class)

fun `decryptPhotoBlob`(`masterKeyB64`: kotlin.String,`contentId`: kotlin.String,`blob`: kotlin.ByteArray,): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_decrypt_photo_blob(FfiConverterString.lower(`masterKeyB64`),FfiConverterString.lower(`contentId`),FfiConverterByteArray.lower(`blob`),_status)
})
}

/**
 * KdfParams is lowered as a single record, in the wire layout described on that class, and the
 * login key comes back as a string.
 */
@Throws(CryptoCoreException::class)

fun `deriveLoginKey`(`password`: kotlin.String,`params`: KdfParams,): kotlin.String {
    return FfiConverterString.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_derive_login_key(FfiConverterString.lower(`password`),FfiConverterTypeKdfParams.lower(`params`),_status)
})
}

/**
 * Takes only the master key string and returns the derived string.
 */
@Throws(CryptoCoreException::class)

fun `deriveMediaKey`(`masterKeyB64`: kotlin.String,): kotlin.String {
    return FfiConverterString.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_derive_media_key(FfiConverterString.lower(`masterKeyB64`),_status)
})
}

/**
 * The result depends on both the master key and contentId, which are passed together in one call.
 */
@Throws(CryptoCoreException::class)

fun `derivePhotoKey`(`masterKeyB64`: kotlin.String,`contentId`: kotlin.String,): kotlin.String {
    return FfiConverterString.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_derive_photo_key(FfiConverterString.lower(`masterKeyB64`),FfiConverterString.lower(`contentId`),_status)
})
}

/**
 * Returns an EncryptedValue holding ciphertext and nonce strings.
 */
@Throws(CryptoCoreException::class)

fun `encryptMetadata`(`masterKeyB64`: kotlin.String,`plaintext`: kotlin.ByteArray,): EncryptedValue {
    return FfiConverterTypeEncryptedValue.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_encrypt_metadata(FfiConverterString.lower(`masterKeyB64`),FfiConverterByteArray.lower(`plaintext`),_status)
})
}

/**
 * Like encryptMetadata, but adds contentId. It returns the same EncryptedValue shape that
 * decryptPhoto takes as separate arguments.
 */
@Throws(CryptoCoreException::class)

fun `encryptPhoto`(`masterKeyB64`: kotlin.String,`contentId`: kotlin.String,`plaintext`: kotlin.ByteArray,): EncryptedValue {
    return FfiConverterTypeEncryptedValue.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_encrypt_photo(FfiConverterString.lower(`masterKeyB64`),FfiConverterString.lower(`contentId`),FfiConverterByteArray.lower(`plaintext`),_status)
})
}

/**
 * Returns raw bytes rather than an EncryptedValue, the same form decryptPhotoBlob accepts.
 */
@Throws(CryptoCoreException::class)

fun `encryptPhotoBlob`(`masterKeyB64`: kotlin.String,`contentId`: kotlin.String,`plaintext`: kotlin.ByteArray,): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_encrypt_photo_blob(FfiConverterString.lower(`masterKeyB64`),FfiConverterString.lower(`contentId`),FfiConverterByteArray.lower(`plaintext`),_status)
})
}

fun `generateVaultKey`(): kotlin.String {
    return FfiConverterString.lift(uniffiRustCall() { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_generate_vault_key(_status)
})
}

/**
 * Takes the master key and plaintext bytes, and returns the digest as a string.
 */
@Throws(CryptoCoreException::class)

fun `mediaDigest`(`masterKeyB64`: kotlin.String,`plaintext`: kotlin.ByteArray,): kotlin.String {
    return FfiConverterString.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_media_digest(FfiConverterString.lower(`masterKeyB64`),FfiConverterByteArray.lower(`plaintext`),_status)
})
}

/**
 * Takes the kdfParams, encryptedMasterKey and masterKeyNonce values, which have the same names and
 * types as the fields of AccountKeyBundle, together with the password.
 */
@Throws(CryptoCoreException::class)

fun `unlockMasterKey`(`password`: kotlin.String,`params`: KdfParams,`encryptedMasterKey`: kotlin.String,`masterKeyNonce`: kotlin.String,): kotlin.String {
    return FfiConverterString.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_unlock_master_key(FfiConverterString.lower(`password`),FfiConverterTypeKdfParams.lower(`params`),FfiConverterString.lower(`encryptedMasterKey`),FfiConverterString.lower(`masterKeyNonce`),_status)
})
}

/**
 * Takes the recovery-phrase counterparts of those fields and returns a string.
 */
@Throws(CryptoCoreException::class)

fun `unlockMasterKeyWithRecoveryPhrase`(`recoveryPhrase`: kotlin.String,`encryptedRecoveryMasterKey`: kotlin.String,`recoveryMasterKeyNonce`: kotlin.String,): kotlin.String {
    return FfiConverterString.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_unlock_master_key_with_recovery_phrase(FfiConverterString.lower(`recoveryPhrase`),FfiConverterString.lower(`encryptedRecoveryMasterKey`),FfiConverterString.lower(`recoveryMasterKeyNonce`),_status)
})
}

/**
 * Takes the encrypted key, its nonce and the wrapping key as strings, and returns a string.
 */
@Throws(CryptoCoreException::class)

fun `unwrapKeyWithRawKey`(`encryptedKey`: kotlin.String,`nonceB64`: kotlin.String,`wrappingKeyB64`: kotlin.String,): kotlin.String {
    return FfiConverterString.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_unwrap_key_with_raw_key(FfiConverterString.lower(`encryptedKey`),FfiConverterString.lower(`nonceB64`),FfiConverterString.lower(`wrappingKeyB64`),_status)
})
}

/**
 * Returns a WrappedMasterKey, lifted only after the status check has passed.
 */
@Throws(CryptoCoreException::class)

fun `wrapKeyWithRawKey`(`keyB64`: kotlin.String,`wrappingKeyB64`: kotlin.String,): WrappedMasterKey {
    return FfiConverterTypeWrappedMasterKey.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_wrap_key_with_raw_key(FfiConverterString.lower(`keyB64`),FfiConverterString.lower(`wrappingKeyB64`),_status)
})
}

/**
 * Takes a master key, a password and KdfParams, and returns a WrappedMasterKey.
 */
@Throws(CryptoCoreException::class)

fun `wrapMasterKeyForPassword`(`masterKeyB64`: kotlin.String,`password`: kotlin.String,`params`: KdfParams,): WrappedMasterKey {
    return FfiConverterTypeWrappedMasterKey.lift(uniffiRustCallWithError(CryptoCoreException) { _status ->
    UniffiLib.uniffi_bradalin_photos_crypto_core_fn_func_wrap_master_key_for_password(FfiConverterString.lower(`masterKeyB64`),FfiConverterString.lower(`password`),FfiConverterTypeKdfParams.lower(`params`),_status)
})
}

/**
 * The class is sealed, so every variant is one of the nested classes, and a `when` over them can
 * be exhaustive. The companion doubles as the error handler that the wrappers pass to
 * uniffiRustCallWithError.
 */
sealed class CryptoCoreException(message: String): kotlin.Exception(message) {
    // Each variant is a nested class
    // Flat enums carries a string error message, so no special implementation is necessary.
    class InvalidBase64(message: String) : CryptoCoreException(message) 
    class InvalidLength(message: String) : CryptoCoreException(message) 
    class InvalidKdfParams(message: String) : CryptoCoreException(message) 
    class InvalidContentId(message: String) : CryptoCoreException(message) 
    class KeyDerivationFailed(message: String) : CryptoCoreException(message) 
    class EncryptionFailed(message: String) : CryptoCoreException(message) 
    class DecryptionFailed(message: String) : CryptoCoreException(message) 
    class InvalidRecoveryPhrase(message: String) : CryptoCoreException(message) 
    
    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<CryptoCoreException> {
        /**
         * Choosing which variant to build from the buffer is delegated to
         * FfiConverterTypeCryptoCoreError.
         */
        override fun lift(error_buf: RustBuffer.ByValue): CryptoCoreException = FfiConverterTypeCryptoCoreError.lift(error_buf)
    }
}

/**
 * This is what createAccountKeys and createAccountKeysWithKdf return. The fields are vars, and
 * equality and hashing compare all seven.
 */
public data class AccountKeyBundle (
    var `kdfParams`: KdfParams, 
    var `loginKey`: kotlin.String, 
    var `encryptedMasterKey`: kotlin.String, 
    var `masterKeyNonce`: kotlin.String, 
    var `recoveryPhrase`: kotlin.String, 
    var `encryptedRecoveryMasterKey`: kotlin.String, 
    var `recoveryMasterKeyNonce`: kotlin.String
) {
    
}

/**
 * The kotlinx.serialization plugin builds a serializer from the two properties, so ciphertext and
 * nonce are the serialized field names.
 */
@Serializable
public data class EncryptedValue (
    var `ciphertext`: kotlin.String, 
    var `nonce`: kotlin.String
) {
    
}

/**
 * On the wire this is a length-prefixed salt string followed by three 4-byte integers.
 */
public data class KdfParams (
    var `kekSalt`: kotlin.String, 
    var `kdfMemKib`: kotlin.UInt, 
    var `kdfIters`: kotlin.UInt, 
    var `kdfParallelism`: kotlin.UInt
) {
    
}

/**
 * Handles start at 1.
 */
private const val UNIFFI_HANDLEMAP_INITIAL = 1.toLong()
/**
 * Because each handle is two more than the one before it, every handle is odd.
 */
private const val UNIFFI_HANDLEMAP_DELTA = 2.toLong()
