package cloud.bradalin.photos.auth

import cloud.bradalin.photos.util.Base64Codec
import kotlinx.serialization.json.Json

/**
 * Keeps this install's account master key sealed under the [cipherProvider] key, as a
 * [SealedSecret] in [vault]. Opening it takes a biometric prompt over [decryptContext]'s cipher,
 * then [open].
 */
class MasterKeyVault(
    private val vault: KeyValueStore,
    private val cipherProvider: CipherProvider,
) {
    /** Seals [masterKeyB64], replacing whatever was stored. */
    fun store(masterKeyB64: String) {
        val cipher = cipherProvider.encryptCipher()
        val ciphertext = cipher.doFinal(masterKeyB64.encodeToByteArray())
        val sealed = SealedSecret(Base64Codec.encode(cipher.iv), Base64Codec.encode(ciphertext))
        vault.putString(KEY_SEALED, Json.encodeToString(SealedSecret.serializer(), sealed))
    }

    /** Whether a master key is sealed here. */
    fun holdsKey(): Boolean = vault.getString(KEY_SEALED) != null

    /** The cipher to authenticate and the ciphertext it opens; null when nothing is stored. */
    fun decryptContext(): VaultDecryptContext? {
        val raw = vault.getString(KEY_SEALED) ?: return null
        val sealed = Json.decodeFromString(SealedSecret.serializer(), raw)
        return VaultDecryptContext(
            cipher = cipherProvider.decryptCipher(Base64Codec.decode(sealed.ivB64)),
            ciphertext = Base64Codec.decode(sealed.ciphertextB64),
        )
    }

    /** The master key, once [context]'s cipher has been authenticated. */
    fun open(context: VaultDecryptContext): String =
        context.cipher.doFinal(context.ciphertext).decodeToString()

    private companion object {
        const val KEY_SEALED = "photos.pairing.masterkey"
    }
}
