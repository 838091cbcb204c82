/*
 * Exposes account key, recovery and login operations to Kotlin by calling native functions through
 * UniffiLib and turning each call's status record into a return value or an exception. Every
 * public function lowers its arguments with an FfiConverter and lets the native function fill a
 * fresh UniffiRustCallStatus. uniffiCheckCallStatus then inspects the status code, and only after
 * that is the result lifted back to a Kotlin type. The two uniffiTraitInterfaceCall helpers work
 * in the other direction: they write a Kotlin failure into a status record instead of throwing.
 * Separate checks compare the library's contract version and per-function checksums against fixed
 * values, and use ties a Disposable's destroy call to the end of a block.
 */
package uniffi.account_ffi

import kotlin.Unit
import kotlin.contracts.contract

// Error runtime.
const val UNIFFI_CALL_SUCCESS: Byte = 0

/**
 * A status carrying this code is turned into an exception by the caller-supplied error handler, so
 * its type depends on which handler the call site passed.
 */
const val UNIFFI_CALL_ERROR: Byte = 1

/**
 * Set both when the native side fails unexpectedly and by the trait-interface helpers below when
 * Kotlin code throws something that is not an expected error type.
 */
const val UNIFFI_CALL_UNEXPECTED_ERROR: Byte = 2

private inline fun <U, E: Exception> uniffiRustCallWithError(
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
    callback: (UniffiRustCallStatus) -> U,
): U {
    // A new status object per call means no code or buffer from an earlier call can be mistaken
    // for this call's outcome.
    var status = UniffiRustCallStatus()
    // The native side writes the status while the callback runs, so the check must come after it;
    // if the check throws, the value already returned here is dropped.
    val return_value = callback(status)
    uniffiCheckCallStatus(errorHandler, status)
    return return_value
}

// Check for errors and throw exceptions if necessary
internal fun<E: Exception> uniffiCheckCallStatus(errorHandler: UniffiRustCallStatusErrorHandler<E>, status: UniffiRustCallStatus) {
    // Codes other than success always end in a throw, so a normal return from this function means
    // the call succeeded.
    when (status.code) {
        UNIFFI_CALL_SUCCESS -> return

        // The handler's lift builds the exception from the error buffer; for example, functions
        // passing FfiException.ErrorHandler receive an FfiException here.
        UNIFFI_CALL_ERROR ->
            throw errorHandler.lift(status.error_buf)

        // Both branches throw InternalException, so callers see the same type whether or not a
        // message came back.
        UNIFFI_CALL_UNEXPECTED_ERROR ->
            // A panic may carry its message in the error buffer
            if (status.error_buf.len > 0) {
                throw InternalException(FfiConverterString.lift(status.error_buf))
            } else {
                throw InternalException("Rust panic")
            }

        else -> throw InternalException("Unknown rust call status: $status.code")
    }
}

// Call a rust function that returns a plain value
private inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U {
    // Even with the null handler, codes 2 and unknown codes still throw InternalException through
    // uniffiCheckCallStatus.
    return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)
}

/**
 * Runs Kotlin code on behalf of the native side, reporting any Exception through the status record
 * rather than letting it propagate; Throwables that are not Exceptions are not caught.
 */
internal inline fun<T> uniffiTraitInterfaceCall(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
) {
    // On success the status code is left as the caller set it, and writeReturn is responsible for
    // delivering the value.
    try {
        writeReturn(makeCall())
    } catch(e: Exception) {
        // If formatting the trace itself fails, an empty string is sent instead, so a second
        // failure does not escape from the error path.
        val stackTrace = try {
            e.stackTraceToString()
        } catch (t: Throwable) {
            ""
        }
        // The code is set before the buffer is replaced; the trace text travels as a lowered
        // string in error_buf.
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        callStatus.error_buf = FfiConverterString.lower(stackTrace)
    }
}

/**
 * Same as uniffiTraitInterfaceCall, except that exceptions of type E are reported as expected
 * errors with code 1 and a buffer from lowerError.
 */
internal inline fun<T, reified E: Throwable> uniffiTraitInterfaceCallWithError(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
    lowerError: (E) -> RustBuffer.ByValue,
) {
    try {
        writeReturn(makeCall())
    } catch(e: Exception) {
        // E is reified, so this type test happens at run time; only Exception subclasses reach it
        // because the catch above is for Exception.
        if (e is E) {
            callStatus.code = UNIFFI_CALL_ERROR
            callStatus.error_buf = lowerError(e)
        } else {
            val stackTrace = try {
                e.stackTraceToString()
            } catch (t: Throwable) {
                ""
            }
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            callStatus.error_buf = FfiConverterString.lower(stackTrace)
        }
    }
}

// Initial value and increment amount for handles.
// These ensure that Kotlin-generated handles always have the lowest bit set
private const val UNIFFI_HANDLEMAP_INITIAL = 1.toLong()
/**
 * Starting at 1 and stepping by 2 keeps every value odd: 1, 3, 5 and so on.
 */
private const val UNIFFI_HANDLEMAP_DELTA = 2.toLong()

// Override with `uniffi.component.$componentName.libraryOverride` system property
@Synchronized
internal fun findLibraryName(componentName: String): String {
    // For componentName account_ffi, the property read is
    // uniffi.component.account_ffi.libraryOverride, and any non-null value is returned exactly as
    // given.
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    // The fallback name is fixed and does not depend on componentName.
    return "account_ffi"
}

/**
 * Compares the version compiled into these bindings with the one the loaded library reports, and
 * throws RuntimeException on any difference.
 */
internal fun uniffiCheckContractApiVersion(lib: IntegrityCheckingUniffiLib) {
    val bindings_contract_version = 30
    // Get the scaffolding contract version by calling the into the dylib
    val scaffolding_contract_version = lib.ffi_account_ffi_uniffi_contract_version()
    if (bindings_contract_version != scaffolding_contract_version) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

@Suppress("UNUSED_PARAMETER")
internal fun uniffiCheckApiChecksums(lib: IntegrityCheckingUniffiLib) {
    // Each checksum call is compared with a constant converted to Short, so values above 32767
    // wrap to negatives, for example 40744 becomes -24792. The first mismatch throws; there is one
    // check per public function below.
    if (lib.uniffi_account_ffi_checksum_func_derive_key_encryption_key() != 40744.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_account_ffi_checksum_func_device_aad() != 54494.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_account_ffi_checksum_func_device_pairing_sas() != 23055.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_account_ffi_checksum_func_device_public_key() != 38055.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_account_ffi_checksum_func_enroll_recovery() != 10919.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_account_ffi_checksum_func_generate_device_keypair() != 52721.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_account_ffi_checksum_func_generate_master_key() != 53842.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_account_ffi_checksum_func_generate_recovery_phrase() != 25168.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_account_ffi_checksum_func_login_finish() != 41212.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_account_ffi_checksum_func_login_start() != 50543.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_account_ffi_checksum_func_normalize_recovery_phrase() != 21063.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_account_ffi_checksum_func_open_device_envelope() != 10516.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_account_ffi_checksum_func_recover_master_key() != 3894.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_account_ffi_checksum_func_register_finish() != 36097.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_account_ffi_checksum_func_register_start() != 26888.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_account_ffi_checksum_func_rewrap_master_key_envelope() != 50379.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_account_ffi_checksum_func_seal_master_key_for_device() != 55904.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_account_ffi_checksum_func_unwrap_master_key() != 52124.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_account_ffi_checksum_func_wrap_master_key() != 17932.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}

// Public interface members begin here.


fun uniffiEnsureInitialized() {
    // IntegrityCheckingUniffiLib is initialized before UniffiLib, so whatever its initialization
    // does happens first.
    IntegrityCheckingUniffiLib.ensureInitialized()
    UniffiLib.ensureInitialized()
}

@kotlin.OptIn(kotlin.contracts.ExperimentalContracts::class)
public inline fun <T : Disposable?, R> T.use(block: (T) -> R): R {
    // The contract tells the compiler that block runs exactly once, so callers may, for example,
    // assign a val declared outside the block from inside it.
    contract {
        callsInPlace(block, kotlin.contracts.InvocationKind.EXACTLY_ONCE)
    }

    @Suppress("TooGenericExceptionCaught")
    try {
        // The result or exception of block is what the caller sees; destroy always runs afterwards
        // in the finally.
        return block(this)
    } finally {
        try {
            // A null receiver skips destroy, and any Throwable from destroy is discarded so it
            // cannot replace the block's result or its exception.
            this?.destroy()
        } catch (e: Throwable) {
            // swallow
        }
    }
}

/**
 * Uses the null error handler and declares no checked exception; an unexpected native failure
 * still surfaces as InternalException.
 */
public fun deriveKeyEncryptionKey(`exportKey`: kotlin.ByteArray, `keySalt`: kotlin.ByteArray):  kotlin.ByteArray {
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler) { uniffi_out_err: UniffiRustCallStatus ->
                UniffiLib.uniffi_account_ffi_fn_func_derive_key_encryption_key(FfiConverterByteArray.lower(`exportKey`),FfiConverterByteArray.lower(`keySalt`),uniffi_out_err)
        }
    )
}

/**
 * The key version is passed as an unsigned Int through FfiConverterUInt; an expected native error
 * is thrown as FfiException by its error handler.
 */
@Throws(FfiException::class)
public fun `deviceAad`(`enrollmentId`: kotlin.String, `devicePublicKey`: kotlin.ByteArray, `keyVersion`: kotlin.UInt):  kotlin.ByteArray {
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(FfiException.ErrorHandler) { uniffi_out_err: UniffiRustCallStatus ->
                UniffiLib.uniffi_account_ffi_fn_func_device_aad(FfiConverterString.lower(`enrollmentId`),FfiConverterByteArray.lower(`devicePublicKey`),FfiConverterUInt.lower(`keyVersion`),uniffi_out_err)
        }
    )
}

/**
 * Returns the native result as a Kotlin String lifted from the returned buffer.
 */
@Throws(FfiException::class)
public fun `devicePairingSas`(`enrollmentId`: kotlin.String, `devicePublicKey`: kotlin.ByteArray):  kotlin.String {
    return FfiConverterString.lift(
        uniffiRustCallWithError(FfiException.ErrorHandler) { uniffi_out_err: UniffiRustCallStatus ->
                UniffiLib.uniffi_account_ffi_fn_func_device_pairing_sas(FfiConverterString.lower(`enrollmentId`),FfiConverterByteArray.lower(`devicePublicKey`),uniffi_out_err)
        }
    )
}

@Throws(FfiException::class)
public fun `devicePublicKey`(`deviceSecret`: kotlin.ByteArray):  kotlin.ByteArray {
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(FfiException.ErrorHandler) { uniffi_out_err: UniffiRustCallStatus ->
                UniffiLib.uniffi_account_ffi_fn_func_device_public_key(FfiConverterByteArray.lower(`deviceSecret`),uniffi_out_err)
        }
    )
}

/**
 * Returns a RecoveryEnrollment record lifted by FfiConverterTypeRecoveryEnrollment; here accountId
 * is a String, unlike the wrap functions below, which take it as bytes.
 */
@Throws(FfiException::class)
public fun `enrollRecovery`(`phrase`: kotlin.String, `masterKey`: kotlin.ByteArray, `accountId`: kotlin.String):  RecoveryEnrollment {
    return FfiConverterTypeRecoveryEnrollment.lift(
        uniffiRustCallWithError(FfiException.ErrorHandler) { uniffi_out_err: UniffiRustCallStatus ->
                UniffiLib.uniffi_account_ffi_fn_func_enroll_recovery(FfiConverterString.lower(`phrase`),FfiConverterByteArray.lower(`masterKey`),FfiConverterString.lower(`accountId`),uniffi_out_err)
        }
    )
}

/**
 * Takes no arguments, so the status record is the only thing passed to the native function.
 */
public fun `generateDeviceKeypair`():  DeviceKeypair {
    return FfiConverterTypeDeviceKeypair.lift(
        uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler) { uniffi_out_err: UniffiRustCallStatus ->
                UniffiLib.uniffi_account_ffi_fn_func_generate_device_keypair(uniffi_out_err)
        }
    )
}

public fun `generateMasterKey`():  kotlin.ByteArray {
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler) { uniffi_out_err: UniffiRustCallStatus ->
                UniffiLib.uniffi_account_ffi_fn_func_generate_master_key(uniffi_out_err)
        }
    )
}

public fun `generateRecoveryPhrase`():  kotlin.String {
    return FfiConverterString.lift(
        uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler) { uniffi_out_err: UniffiRustCallStatus ->
                UniffiLib.uniffi_account_ffi_fn_func_generate_recovery_phrase(uniffi_out_err)
        }
    )
}

/**
 * The state and response byte arrays are passed to the native side unchanged, alongside the
 * password, and the result is lifted into a LoginFinish.
 */
@Throws(FfiException::class)
public fun `loginFinish`(`password`: kotlin.ByteArray, `state`: kotlin.ByteArray, `response`: kotlin.ByteArray):  LoginFinish {
    return FfiConverterTypeLoginFinish.lift(
        uniffiRustCallWithError(FfiException.ErrorHandler) { uniffi_out_err: UniffiRustCallStatus ->
                UniffiLib.uniffi_account_ffi_fn_func_login_finish(FfiConverterByteArray.lower(`password`),FfiConverterByteArray.lower(`state`),FfiConverterByteArray.lower(`response`),uniffi_out_err)
        }
    )
}

@Throws(FfiException::class)
public fun `loginStart`(`password`: kotlin.ByteArray):  LoginStart {
    return FfiConverterTypeLoginStart.lift(
        uniffiRustCallWithError(FfiException.ErrorHandler) { uniffi_out_err: UniffiRustCallStatus ->
                UniffiLib.uniffi_account_ffi_fn_func_login_start(FfiConverterByteArray.lower(`password`),uniffi_out_err)
        }
    )
}

/**
 * The lifted result is nullable, so callers must handle a null return as well as a string.
 */
public fun `normalizeRecoveryPhrase`(`phrase`: kotlin.String):  kotlin.String? {
    return FfiConverterOptionalString.lift(
        uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler) { uniffi_out_err: UniffiRustCallStatus ->
                UniffiLib.uniffi_account_ffi_fn_func_normalize_recovery_phrase(FfiConverterString.lower(`phrase`),uniffi_out_err)
        }
    )
}

@Throws(FfiException::class)
public fun `openDeviceEnvelope`(`deviceSecret`: kotlin.ByteArray, `envelope`: kotlin.ByteArray, `aad`: kotlin.ByteArray):  kotlin.ByteArray {
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(FfiException.ErrorHandler) { uniffi_out_err: UniffiRustCallStatus ->
                UniffiLib.uniffi_account_ffi_fn_func_open_device_envelope(FfiConverterByteArray.lower(`deviceSecret`),FfiConverterByteArray.lower(`envelope`),FfiConverterByteArray.lower(`aad`),uniffi_out_err)
        }
    )
}

/**
 * Takes the phrase and account id as Strings and the salt and envelope as bytes, all lowered in
 * the order listed.
 */
@Throws(FfiException::class)
public fun `recoverMasterKey`(`phrase`: kotlin.String, `recoverySalt`: kotlin.ByteArray, `envelope`: kotlin.ByteArray, `accountId`: kotlin.String):  kotlin.ByteArray {
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(FfiException.ErrorHandler) { uniffi_out_err: UniffiRustCallStatus ->
                UniffiLib.uniffi_account_ffi_fn_func_recover_master_key(FfiConverterString.lower(`phrase`),FfiConverterByteArray.lower(`recoverySalt`),FfiConverterByteArray.lower(`envelope`),FfiConverterString.lower(`accountId`),uniffi_out_err)
        }
    )
}

/**
 * Mirrors loginFinish in its arguments, but the result is lifted into a RegistrationFinish
 * instead.
 */
@Throws(FfiException::class)
public fun `registerFinish`(`password`: kotlin.ByteArray, `state`: kotlin.ByteArray, `response`: kotlin.ByteArray):  RegistrationFinish {
    return FfiConverterTypeRegistrationFinish.lift(
        uniffiRustCallWithError(FfiException.ErrorHandler) { uniffi_out_err: UniffiRustCallStatus ->
                UniffiLib.uniffi_account_ffi_fn_func_register_finish(FfiConverterByteArray.lower(`password`),FfiConverterByteArray.lower(`state`),FfiConverterByteArray.lower(`response`),uniffi_out_err)
        }
    )
}

@Throws(FfiException::class)
public fun `registerStart`(`password`: kotlin.ByteArray):  RegistrationStart {
    return FfiConverterTypeRegistrationStart.lift(
        uniffiRustCallWithError(FfiException.ErrorHandler) { uniffi_out_err: UniffiRustCallStatus ->
                UniffiLib.uniffi_account_ffi_fn_func_register_start(FfiConverterByteArray.lower(`password`),uniffi_out_err)
        }
    )
}

/**
 * All seven arguments are lowered left to right inside the lambda before the single native call,
 * and accountId is a ByteArray here.
 */
@Throws(FfiException::class)
public fun `rewrapMasterKeyEnvelope`(`oldEnvelope`: kotlin.ByteArray, `oldExportKey`: kotlin.ByteArray, `oldKeySalt`: kotlin.ByteArray, `newExportKey`: kotlin.ByteArray, `newKeySalt`: kotlin.ByteArray, `accountId`: kotlin.ByteArray, `keyVersion`: kotlin.UInt):  kotlin.ByteArray {
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(FfiException.ErrorHandler) { uniffi_out_err: UniffiRustCallStatus ->
                UniffiLib.uniffi_account_ffi_fn_func_rewrap_master_key_envelope(FfiConverterByteArray.lower(`oldEnvelope`),FfiConverterByteArray.lower(`oldExportKey`),FfiConverterByteArray.lower(`oldKeySalt`),FfiConverterByteArray.lower(`newExportKey`),FfiConverterByteArray.lower(`newKeySalt`),FfiConverterByteArray.lower(`accountId`),FfiConverterUInt.lower(`keyVersion`),uniffi_out_err)
        }
    )
}

/**
 * The same aad bytes are passed through unchanged, and the sealed result comes back as a
 * ByteArray.
 */
@Throws(FfiException::class)
public fun `sealMasterKeyForDevice`(`devicePublicKey`: kotlin.ByteArray, `masterKey`: kotlin.ByteArray, `aad`: kotlin.ByteArray):  kotlin.ByteArray {
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(FfiException.ErrorHandler) { uniffi_out_err: UniffiRustCallStatus ->
                UniffiLib.uniffi_account_ffi_fn_func_seal_master_key_for_device(FfiConverterByteArray.lower(`devicePublicKey`),FfiConverterByteArray.lower(`masterKey`),FfiConverterByteArray.lower(`aad`),uniffi_out_err)
        }
    )
}

/**
 * Its argument list matches wrapMasterKey below, with the envelope in place of the master key.
 */
@Throws(FfiException::class)
public fun `unwrapMasterKey`(`envelope`: kotlin.ByteArray, `keyEncryptionKey`: kotlin.ByteArray, `accountId`: kotlin.ByteArray, `keyVersion`: kotlin.UInt):  kotlin.ByteArray {
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(FfiException.ErrorHandler) { uniffi_out_err: UniffiRustCallStatus ->
                UniffiLib.uniffi_account_ffi_fn_func_unwrap_master_key(FfiConverterByteArray.lower(`envelope`),FfiConverterByteArray.lower(`keyEncryptionKey`),FfiConverterByteArray.lower(`accountId`),FfiConverterUInt.lower(`keyVersion`),uniffi_out_err)
        }
    )
}

/**
 * accountId is taken as raw bytes, so callers holding a String account id must convert it
 * themselves before calling.
 */
@Throws(FfiException::class)
public fun `wrapMasterKey`(`masterKey`: kotlin.ByteArray, `keyEncryptionKey`: kotlin.ByteArray, `accountId`: kotlin.ByteArray, `keyVersion`: kotlin.UInt):  kotlin.ByteArray {
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(FfiException.ErrorHandler) { uniffi_out_err: UniffiRustCallStatus ->
                UniffiLib.uniffi_account_ffi_fn_func_wrap_master_key(FfiConverterByteArray.lower(`masterKey`),FfiConverterByteArray.lower(`keyEncryptionKey`),FfiConverterByteArray.lower(`accountId`),FfiConverterUInt.lower(`keyVersion`),uniffi_out_err)
        }
    )
}
