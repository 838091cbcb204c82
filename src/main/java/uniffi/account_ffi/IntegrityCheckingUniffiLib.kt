/*
 * Loads the account_ffi native library through JNA and checks that it fits these bindings the
 * first time this object is touched. The init block binds the external functions declared here to
 * the library. It then passes the object to uniffiCheckContractApiVersion and
 * uniffiCheckApiChecksums. ensureInitialized has an empty body, so calling it only forces that
 * init to run. The last external function returns an Int rather than a Short.
 */
package uniffi.account_ffi

import com.sun.jna.Native

internal object IntegrityCheckingUniffiLib {
    init {
        // This must come first, because the checks below call these external functions, and the
        // functions are unbound until registration.
        Native.register(
            IntegrityCheckingUniffiLib::class.java,
            findLibraryName(componentName = "account_ffi")
        )
        // Both checks run inside init, so a failure surfaces on the first access to this object.
        uniffiCheckContractApiVersion(this)
        
        uniffiCheckApiChecksums(this)
    }

    // Calling this forces the library to be loaded and checked.
    internal fun ensureInitialized() {
    }

    /**
     * Each checksum function returns a Short that the library reports for one exported function.
     * The checks in init reach these through this object.
     */
    external fun uniffi_account_ffi_checksum_func_derive_key_encryption_key(
    ): Short
    external fun uniffi_account_ffi_checksum_func_device_aad(
    ): Short
    external fun uniffi_account_ffi_checksum_func_device_pairing_sas(
    ): Short
    external fun uniffi_account_ffi_checksum_func_device_public_key(
    ): Short
    external fun uniffi_account_ffi_checksum_func_enroll_recovery(
    ): Short
    external fun uniffi_account_ffi_checksum_func_generate_device_keypair(
    ): Short
    external fun uniffi_account_ffi_checksum_func_generate_master_key(
    ): Short
    external fun uniffi_account_ffi_checksum_func_generate_recovery_phrase(
    ): Short
    external fun uniffi_account_ffi_checksum_func_login_finish(
    ): Short
    external fun uniffi_account_ffi_checksum_func_login_start(
    ): Short
    external fun uniffi_account_ffi_checksum_func_normalize_recovery_phrase(
    ): Short
    external fun uniffi_account_ffi_checksum_func_open_device_envelope(
    ): Short
    external fun uniffi_account_ffi_checksum_func_recover_master_key(
    ): Short
    external fun uniffi_account_ffi_checksum_func_register_finish(
    ): Short
    external fun uniffi_account_ffi_checksum_func_register_start(
    ): Short
    external fun uniffi_account_ffi_checksum_func_rewrap_master_key_envelope(
    ): Short
    external fun uniffi_account_ffi_checksum_func_seal_master_key_for_device(
    ): Short
    external fun uniffi_account_ffi_checksum_func_unwrap_master_key(
    ): Short
    external fun uniffi_account_ffi_checksum_func_wrap_master_key(
    ): Short
    external fun ffi_account_ffi_uniffi_contract_version(
    ): Int
    
}
