/*
 * Keeps each vault item as an encrypted blob file named by its id, plus one encrypted JSON index
 * of all item metadata held in SecureStore under a single key. Every call takes the vault key as a
 * base64 string. add and remove each reload the whole index through list, change it, and write the
 * full list back through saveIndex.
 */
package cloud.bradalin.photos.vault

import android.content.Context
import cloud.bradalin.photos.crypto.PhotosCrypto
import cloud.bradalin.photos.storage.SecureStore
import java.io.File
import java.io.IOException
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import uniffi.bradalin_photos_crypto_core.CryptoCoreException
import uniffi.bradalin_photos_crypto_core.EncryptedValue
import uniffi.bradalin_photos_crypto_core.InternalException

/**
 * Encrypted local Vault store. Blobs are encrypted with the vault key. File
 * names, MIME types and dates live only in the encrypted index.
 */
class VaultStore(context: Context, private val secureStore: SecureStore) {
    private val directory = File(context.filesDir, "vault").apply { mkdirs() }

    fun list(vaultKeyB64: String): List<VaultItemMetadata> {
        // With no stored index, the vault counts as empty and nothing is decrypted.
        val stored = secureStore.getString(KEY_INDEX) ?: return emptyList()
        val envelope = PhotosCrypto.json.decodeFromString<EncryptedValue>(stored)
        // The nonce saved in the envelope is passed back along with the ciphertext.
        val indexJson = PhotosCrypto.decryptMetadataBytes(vaultKeyB64, envelope.ciphertext, envelope.nonce).decodeToString()
        return PhotosCrypto.json.decodeFromString(ListSerializer(VaultItemMetadata.serializer()), indexJson)
    }

    @Throws(IOException::class)
    fun add(vaultKeyB64: String, name: String, mime: String, bytes: ByteArray): VaultItemMetadata {
        // A random UUID serves as both the file name and the id given to encryptBlob, which read
        // later hands to decryptBlob.
        val item = VaultItemMetadata(
            id = UUID.randomUUID().toString(),
            name = name,
            mime = mime,
            size = bytes.size.toLong(),
            addedAt = Instant.now().toString(),
        )
        // The blob is written before the index, so a new index entry only appears once its file
        // exists.
        File(directory, item.id).writeBytes(PhotosCrypto.encryptBlob(vaultKeyB64, item.id, bytes))
        saveIndex(vaultKeyB64, list(vaultKeyB64) + item)
        return item
    }

    @Throws(IOException::class, CryptoCoreException::class, InternalException::class)
    fun read(vaultKeyB64: String, id: String): ByteArray =
        PhotosCrypto.decryptBlob(vaultKeyB64, id, File(directory, id).readBytes())

    fun remove(vaultKeyB64: String, id: String) {
        // The index entry is dropped whether or not the delete succeeded; an unknown id leaves the
        // list unchanged.
        File(directory, id).delete()
        saveIndex(vaultKeyB64, list(vaultKeyB64).filterNot { it.id == id })
    }

    private fun saveIndex(vaultKeyB64: String, items: List<VaultItemMetadata>) {
        val encrypted = PhotosCrypto.encryptMetadataBytes(
            vaultKeyB64,
            PhotosCrypto.json.encodeToString(ListSerializer(VaultItemMetadata.serializer()), items).encodeToByteArray()
        )
        // The encrypted value is stored as JSON in the same envelope shape that list decodes.
        secureStore.putString(KEY_INDEX, PhotosCrypto.json.encodeToString(encrypted))
    }

    private companion object {
        const val KEY_INDEX = "photos.vault.index"
    }
}
