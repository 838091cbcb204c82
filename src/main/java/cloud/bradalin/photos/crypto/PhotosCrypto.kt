/*
 * Gives callers one entry point to the uniffi crypto-core functions: account-key creation,
 * master-key unlocking and rewrapping, key derivation, metadata and photo encryption, digests, and
 * vault-key wrapping. Apart from encryptJson and decryptJson, each method hands its arguments to
 * one core function and returns that function's result, with keys and ciphertexts passed as
 * strings. encryptJson and decryptJson serialize a value with the shared json instance and pass
 * its UTF-8 bytes through encryptMetadataBytes and decryptMetadataBytes. That json instance is the
 * only state the object holds.
 */
package cloud.bradalin.photos.crypto

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import uniffi.bradalin_photos_crypto_core.AccountKeyBundle
import uniffi.bradalin_photos_crypto_core.EncryptedValue
import uniffi.bradalin_photos_crypto_core.KdfParams
import uniffi.bradalin_photos_crypto_core.WrappedMasterKey
import uniffi.bradalin_photos_crypto_core.createAccountKeys
import uniffi.bradalin_photos_crypto_core.createAccountKeysWithKdf
import uniffi.bradalin_photos_crypto_core.deriveLoginKey
import uniffi.bradalin_photos_crypto_core.unlockMasterKey
import uniffi.bradalin_photos_crypto_core.unlockMasterKeyWithRecoveryPhrase
import uniffi.bradalin_photos_crypto_core.wrapMasterKeyForPassword
import uniffi.bradalin_photos_crypto_core.deriveMediaKey
import uniffi.bradalin_photos_crypto_core.derivePhotoKey
import uniffi.bradalin_photos_crypto_core.encryptMetadata
import uniffi.bradalin_photos_crypto_core.decryptMetadata
import uniffi.bradalin_photos_crypto_core.encryptPhoto
import uniffi.bradalin_photos_crypto_core.decryptPhoto
import uniffi.bradalin_photos_crypto_core.mediaDigest
import uniffi.bradalin_photos_crypto_core.encryptPhotoBlob
import uniffi.bradalin_photos_crypto_core.decryptPhotoBlob
import uniffi.bradalin_photos_crypto_core.generateVaultKey
import uniffi.bradalin_photos_crypto_core.wrapKeyWithRawKey
import uniffi.bradalin_photos_crypto_core.unwrapKeyWithRawKey

object PhotosCrypto {
    /**
     * This must stay public because the public inline functions below reference it at their call
     * sites. ignoreUnknownKeys lets decryptJson read payloads that carry fields T does not
     * declare. With encodeDefaults off, properties equal to their defaults are left out of the
     * plaintext, and decoding restores them from T's defaults.
     */
    val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = false
    }

    fun createAccountKeysBundle(password: String): AccountKeyBundle = createAccountKeys(password)

    /**
     * This overload passes the caller's memory, iteration and parallelism figures straight to the
     * core, with no checks here.
     */
    fun createAccountKeysBundle(
        password: String,
        kdfMemKib: UInt,
        kdfIters: UInt,
        kdfParallelism: UInt,
    ): AccountKeyBundle = createAccountKeysWithKdf(password, kdfMemKib, kdfIters, kdfParallelism)

    fun deriveLoginKeyB64(password: String, params: KdfParams): String = deriveLoginKey(password, params)

    fun unlockMasterKeyB64(
        password: String,
        params: KdfParams,
        encryptedMasterKey: String,
        masterKeyNonce: String,
    ): String = unlockMasterKey(password, params, encryptedMasterKey, masterKeyNonce)

    fun unlockMasterKeyWithRecoveryPhraseB64(
        recoveryPhrase: String,
        encryptedRecoveryMasterKey: String,
        recoveryMasterKeyNonce: String,
    ): String = unlockMasterKeyWithRecoveryPhrase(
        recoveryPhrase,
        encryptedRecoveryMasterKey,
        recoveryMasterKeyNonce,
    )

    fun wrapMasterKeyForPasswordB64(
        masterKeyB64: String,
        password: String,
        params: KdfParams,
    ): WrappedMasterKey = wrapMasterKeyForPassword(masterKeyB64, password, params)

    fun deriveMediaKeyB64(masterKeyB64: String): String = deriveMediaKey(masterKeyB64)

    fun derivePhotoKeyB64(masterKeyB64: String, contentId: String): String =
        derivePhotoKey(masterKeyB64, contentId)

    /**
     * reified T lets serializer<T>() be resolved at each call site, so no serializer has to be
     * passed in. The JSON text is turned into UTF-8 bytes before it is encrypted as metadata.
     */
    inline fun <reified T> encryptJson(masterKeyB64: String, value: T): EncryptedValue =
        encryptMetadataBytes(masterKeyB64, json.encodeToString(json.serializersModule.serializer<T>(), value).encodeToByteArray())

    /**
     * This reverses encryptJson by decrypting the ciphertext and nonce, reading the bytes as UTF-8
     * and decoding them as T. decodeFromString throws if the JSON does not fit T.
     */
    inline fun <reified T> decryptJson(masterKeyB64: String, value: EncryptedValue): T =
        json.decodeFromString(
            json.serializersModule.serializer<T>(),
            decryptMetadataBytes(masterKeyB64, value.ciphertext, value.nonce).decodeToString(),
        )

    fun encryptMetadataBytes(masterKeyB64: String, plaintext: ByteArray): EncryptedValue =
        encryptMetadata(masterKeyB64, plaintext)

    fun decryptMetadataBytes(
        masterKeyB64: String,
        ciphertextB64: String,
        nonceB64: String,
    ): ByteArray = decryptMetadata(masterKeyB64, ciphertextB64, nonceB64)

    fun encryptBytes(masterKeyB64: String, contentId: String, plaintext: ByteArray): EncryptedValue =
        encryptPhoto(masterKeyB64, contentId, plaintext)

    /**
     * The EncryptedValue is split into its ciphertext and nonce strings for the core call.
     */
    fun decryptBytes(masterKeyB64: String, contentId: String, value: EncryptedValue): ByteArray =
        decryptPhoto(masterKeyB64, contentId, value.ciphertext, value.nonce)

    fun digestBytes(masterKeyB64: String, plaintext: ByteArray): String =
        mediaDigest(masterKeyB64, plaintext)

    /**
     * Unlike encryptBytes, the result is one ByteArray rather than an EncryptedValue, so no
     * separate nonce is handled here.
     */
    fun encryptBlob(masterKeyB64: String, contentId: String, plaintext: ByteArray): ByteArray =
        encryptPhotoBlob(masterKeyB64, contentId, plaintext)

    fun decryptBlob(masterKeyB64: String, contentId: String, blob: ByteArray): ByteArray =
        decryptPhotoBlob(masterKeyB64, contentId, blob)

    fun generateVaultKeyB64(): String = generateVaultKey()

    fun wrapKeyWithRawKeyB64(keyB64: String, wrappingKeyB64: String): WrappedMasterKey =
        wrapKeyWithRawKey(keyB64, wrappingKeyB64)

    fun unwrapKeyWithRawKeyB64(
        encryptedKey: String,
        nonceB64: String,
        wrappingKeyB64: String,
    ): String = unwrapKeyWithRawKey(encryptedKey, nonceB64, wrappingKeyB64)
}
