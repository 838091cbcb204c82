package uniffi.bradalin_photos_crypto_core

import com.sun.jna.Native

// A JNA Library to expose the extern-C FFI definitions.
internal object IntegrityCheckingUniffiLib {
    // Registers the native methods, then verifies the contract version and API checksums.
    init {
        // Registration must come first, because the two checks that follow call the external
        // functions bound here.
        Native.register(IntegrityCheckingUniffiLib::class.java, findLibraryName(componentName = "bradalin_photos_crypto_core"))
        uniffiCheckContractApiVersion(this)
        uniffiCheckApiChecksums(this)
    }

    /**
     * The body is empty on purpose. Calling it touches this object, and Kotlin then runs the init
     * block on first access, loading and checking the library before any other call.
     */
    internal fun ensureInitialized() {
    }

    /**
     * Native.register binds each external function to the native symbol with exactly the same
     * name, so renaming any of them breaks the binding.
     */
    external fun ffi_bradalin_photos_crypto_core_uniffi_contract_version(
    ): Int

    external fun uniffi_bradalin_photos_crypto_core_checksum_func_create_account_keys(
    ): Int

    external fun uniffi_bradalin_photos_crypto_core_checksum_func_create_account_keys_with_kdf(
    ): Int

    external fun uniffi_bradalin_photos_crypto_core_checksum_func_decrypt_metadata(
    ): Int

    external fun uniffi_bradalin_photos_crypto_core_checksum_func_decrypt_photo(
    ): Int

    external fun uniffi_bradalin_photos_crypto_core_checksum_func_decrypt_photo_blob(
    ): Int

    external fun uniffi_bradalin_photos_crypto_core_checksum_func_derive_login_key(
    ): Int

    external fun uniffi_bradalin_photos_crypto_core_checksum_func_derive_media_key(
    ): Int

    external fun uniffi_bradalin_photos_crypto_core_checksum_func_derive_photo_key(
    ): Int

    external fun uniffi_bradalin_photos_crypto_core_checksum_func_encrypt_metadata(
    ): Int

    external fun uniffi_bradalin_photos_crypto_core_checksum_func_encrypt_photo(
    ): Int

    external fun uniffi_bradalin_photos_crypto_core_checksum_func_encrypt_photo_blob(
    ): Int

    external fun uniffi_bradalin_photos_crypto_core_checksum_func_generate_vault_key(
    ): Int

    external fun uniffi_bradalin_photos_crypto_core_checksum_func_media_digest(
    ): Int

    external fun uniffi_bradalin_photos_crypto_core_checksum_func_unlock_master_key(
    ): Int

    external fun uniffi_bradalin_photos_crypto_core_checksum_func_unlock_master_key_with_recovery_phrase(
    ): Int

    external fun uniffi_bradalin_photos_crypto_core_checksum_func_unwrap_key_with_raw_key(
    ): Int

    external fun uniffi_bradalin_photos_crypto_core_checksum_func_wrap_key_with_raw_key(
    ): Int

    external fun uniffi_bradalin_photos_crypto_core_checksum_func_wrap_master_key_for_password(
    ): Int

}
