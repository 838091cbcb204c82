/*
 * Keeps one JSON envelope under a fixed key in the secure store and derives every answer from it.
 * isConfigured and hasBiometricEnvelope read it, setup overwrites it, and both unlock paths read
 * it back. The same key-value store also backs the throttle. Biometric unlock takes two calls in
 * order: biometricDecryptContext builds the cipher for the prompt, and unlockWithBiometric runs it
 * after authentication. PIN unlock derives a key from the PIN with the stored parameters and
 * leaves the crypto library to reject a wrong one.
 */
package cloud.bradalin.photos.vault

import android.security.keystore.KeyPermanentlyInvalidatedException
import cloud.bradalin.photos.auth.AndroidKeystoreCipherProvider
import cloud.bradalin.photos.auth.CipherProvider
import cloud.bradalin.photos.auth.SecureStoreKeyValueStore
import cloud.bradalin.photos.auth.StoredKdfParams
import cloud.bradalin.photos.auth.VaultDecryptContext
import cloud.bradalin.photos.crypto.PhotosCrypto
import cloud.bradalin.photos.storage.SecureStore
import cloud.bradalin.photos.util.Base64Codec
import java.security.GeneralSecurityException
import java.security.SecureRandom
import uniffi.bradalin_photos_crypto_core.CryptoCoreException

/**
 * Owns the Vault key. [setup] draws a new key and keeps it in a [StoredVaultEnvelope] twice: wrapped
 * by a key derived from the PIN ([StoredVaultEnvelope.pinKdf]) and sealed under a keystore key for
 * biometric unlock. PIN attempts go through a [VaultUnlockThrottle].
 */
class VaultKeyManager(
    secureStore: SecureStore,
    private val cipherProvider: CipherProvider = AndroidKeystoreCipherProvider(BIOMETRIC_KEY_ALIAS),
) {
    private val store = SecureStoreKeyValueStore(secureStore)
    private val envelopes: VaultEnvelopeStore = store
    private val throttle = VaultUnlockThrottle(store)

    /**
     * Configured means a PIN-wrapped key exists, so an envelope holding only the biometric fields
     * counts as not configured.
     */
    fun isConfigured(): Boolean = load()?.pinEncryptedKey != null

    fun hasBiometricEnvelope(): Boolean = load()?.biometricCiphertext != null

    /** Creates the Vault for [pin], replacing any earlier one, and returns the new Vault key (Base64). */
    @Throws(VaultPinRejected::class, VaultKeySealUnavailable::class)
    fun setup(pin: CharArray): String {
        // The PIN is checked before any key or cipher is created, so a rejected PIN leaves the
        // stored envelope untouched.
        VaultPinPolicy.rejection(pin.concatToString())?.let { throw VaultPinRejected(it) }
        val vaultKeyB64 = PhotosCrypto.generateVaultKeyB64()
        // The keystore cipher is obtained before the PIN key is derived, so a missing seal key
        // ends setup before anything is saved.
        val cipher = try {
            cipherProvider.encryptCipher()
        } catch (e: GeneralSecurityException) {
            throw VaultKeySealUnavailable(e)
        }
        val biometricCiphertext = cipher.doFinal(vaultKeyB64.encodeToByteArray())
        // A fresh random salt on each setup means the same PIN gives a different wrapping key
        // every time.
        val salt = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val kdf = StoredKdfParams(Base64Codec.encode(salt), PIN_KDF_MEM_KIB, PIN_KDF_ITERS, PIN_KDF_PARALLELISM)
        val wrapped = PhotosCrypto.wrapKeyWithRawKeyB64(vaultKeyB64, pinKey(pin, kdf))
        save(
            StoredVaultEnvelope(
                biometricIv = Base64Codec.encode(cipher.iv),
                biometricCiphertext = Base64Codec.encode(biometricCiphertext),
                pinKdf = kdf,
                pinEncryptedKey = wrapped.encryptedMasterKey,
                pinNonce = wrapped.masterKeyNonce,
            ),
        )
        // Setup ends by recording a success with the throttle, just as a correct PIN unlock does.
        throttle.recordSuccess()
        return vaultKeyB64
    }

    /**
     * Returns the Vault key for the right [pin]. A wrong PIN counts against the throttle and is
     * [VaultWrongPin], or [VaultLockedOut] once it imposes a lock.
     */
    @Throws(VaultLockedOut::class, VaultWrongPin::class)
    fun unlockWithPin(pin: CharArray): String {
        // The throttle is checked first, so if it throws, no envelope is read and no key is
        // derived.
        throttle.ensureCanAttempt()
        // Calling this before setup fails with IllegalStateException carrying
        // vault_not_configured, not with a PIN error.
        val envelope = checkNotNull(load()) { "vault_not_configured" }
        val vaultKeyB64 = try {
            PhotosCrypto.unwrapKeyWithRawKeyB64(
                checkNotNull(envelope.pinEncryptedKey),
                checkNotNull(envelope.pinNonce),
                pinKey(pin, checkNotNull(envelope.pinKdf)),
            )
        } catch (e: CryptoCoreException) {
            // Only a CryptoCoreException from the unwrap counts as a wrong PIN. The failure is
            // recorded before choosing between lockout and wrong PIN.
            val status = throttle.recordFailure()
            if (status.locked) throw VaultLockedOut(status.remainingMs)
            throw VaultWrongPin()
        }
        throttle.recordSuccess()
        return vaultKeyB64
    }

    /**
     * The cipher for the biometric prompt and the sealed Vault key it opens; null without a
     * biometric envelope. [VaultKeyInvalidated] when the keystore key no longer works.
     */
    @Throws(VaultKeyInvalidated::class)
    fun biometricDecryptContext(): VaultDecryptContext? {
        // Each missing piece yields null rather than an error, so callers treat an absent or
        // partial envelope as having no biometric option.
        val envelope = load() ?: return null
        val iv = envelope.biometricIv ?: return null
        val ciphertext = envelope.biometricCiphertext ?: return null
        val cipher = try {
            // Only permanent invalidation becomes VaultKeyInvalidated, and any other exception
            // passes through unchanged.
            cipherProvider.decryptCipher(Base64Codec.decode(iv))
        } catch (e: KeyPermanentlyInvalidatedException) {
            throw VaultKeyInvalidated()
        }
        return VaultDecryptContext(cipher, Base64Codec.decode(ciphertext))
    }

    /** The Vault key, once [context]'s cipher has been authenticated by the biometric prompt. */
    fun unlockWithBiometric(context: VaultDecryptContext): String =
        context.cipher.doFinal(context.ciphertext).decodeToString()

    /**
     * The PIN goes through the same derivation as the login password, using the envelope's salt
     * and cost settings.
     */
    private fun pinKey(pin: CharArray, kdf: StoredKdfParams): String =
        PhotosCrypto.deriveLoginKeyB64(pin.concatToString(), kdf.toKdfParams())

    private fun load(): StoredVaultEnvelope? =
        envelopes.getString(KEY_ENVELOPE)?.let { PhotosCrypto.json.decodeFromString(StoredVaultEnvelope.serializer(), it) }

    private fun save(envelope: StoredVaultEnvelope) {
        envelopes.putString(KEY_ENVELOPE, PhotosCrypto.json.encodeToString(StoredVaultEnvelope.serializer(), envelope))
    }

    companion object {
        const val BIOMETRIC_KEY_ALIAS = "bradalin.photos.vault"
        private const val KEY_ENVELOPE = "photos.vault.envelope"
        private const val PIN_KDF_MEM_KIB = 19456L
        private const val PIN_KDF_ITERS = 2L
        private const val PIN_KDF_PARALLELISM = 1L
    }
}
