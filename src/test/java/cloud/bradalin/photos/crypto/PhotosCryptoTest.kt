/*
 * Each test starts from a randomly generated key. It then checks either that decryption returns
 * the original input, or that it throws CryptoCoreException or one of its subtypes.
 */
package cloud.bradalin.photos.crypto

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import uniffi.bradalin_photos_crypto_core.CryptoCoreException
import uniffi.bradalin_photos_crypto_core.KdfParams

/** Round trips and error paths of the native crypto core, called through PhotosCrypto as the app does. */
class PhotosCryptoTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own key.
     */
    private val key = PhotosCrypto.generateVaultKeyB64()

    @Test
    fun metadataPhotoAndThumbnailRoundTrip() {
        val meta = PhotoMetadata(contentId = "c1", filename = "a.jpg", mime = "image/jpeg", byteLength = 3)
        // The metadata goes through encryptJson and back, and the comparison relies on
        // PhotoMetadata's equals.
        assertEquals(meta, PhotosCrypto.decryptJson<PhotoMetadata>(key, PhotosCrypto.encryptJson(key, meta)))

        val photo = byteArrayOf(1, 2, 3)
        assertArrayEquals(photo, PhotosCrypto.decryptBlob(key, "c1", PhotosCrypto.encryptBlob(key, "c1", photo)))
        // encryptBytes and decryptBytes form a second pair that must round-trip under the same
        // content id.
        val thumb = PhotosCrypto.encryptBytes(key, "c1", photo)
        assertArrayEquals(photo, PhotosCrypto.decryptBytes(key, "c1", thumb))
    }

    @Test
    fun tamperedBlobOrOtherKeyFails() {
        val blob = PhotosCrypto.encryptBlob(key, "c1", byteArrayOf(1, 2, 3))
        // Raising the last byte by one must make decryption fail with DecryptionFailed. toByte
        // wraps, so 127 becomes -128 instead of overflowing.
        blob[blob.size - 1] = (blob[blob.size - 1] + 1).toByte()
        assertThrows(CryptoCoreException.DecryptionFailed::class.java) { PhotosCrypto.decryptBlob(key, "c1", blob) }
        val meta = PhotosCrypto.encryptMetadataBytes(key, byteArrayOf(4))
        // Only the base exception type is expected, so any CryptoCoreException raised by
        // decrypting under a different key passes.
        assertThrows(CryptoCoreException::class.java) {
            PhotosCrypto.decryptMetadataBytes(PhotosCrypto.generateVaultKeyB64(), meta.ciphertext, meta.nonce)
        }
    }

    @Test
    fun passwordWrapUnlocksWithTheRightPasswordOnly() {
        // The salt is simply another generated key string. The memory, iteration and parallelism
        // values are passed through exactly as given.
        val params = KdfParams(kekSalt = PhotosCrypto.generateVaultKeyB64(), kdfMemKib = 19456u, kdfIters = 2u, kdfParallelism = 1u)
        val wrapped = PhotosCrypto.wrapMasterKeyForPasswordB64(key, "secret", params)
        // The right password must return exactly the base64 key that was wrapped, and the wrong
        // one must fail with DecryptionFailed.
        assertEquals(key, PhotosCrypto.unlockMasterKeyB64("secret", params, wrapped.encryptedMasterKey, wrapped.masterKeyNonce))
        assertThrows(CryptoCoreException.DecryptionFailed::class.java) {
            PhotosCrypto.unlockMasterKeyB64("wrong", params, wrapped.encryptedMasterKey, wrapped.masterKeyNonce)
        }
    }

    @Test
    fun digestIsStablePerKeyAndDiffersAcrossKeys() {
        val bytes = "photo".encodeToByteArray()
        val digest = PhotosCrypto.digestBytes(key, bytes)
        // The digest must be 64 lowercase hex characters, which is 32 bytes.
        assertTrue(digest.matches(Regex("[0-9a-f]{64}")))
        assertEquals(digest, PhotosCrypto.digestBytes(key, bytes))
        // A different key must give a different digest for the same bytes, so the result depends
        // on the key, not only on the data.
        assertNotEquals(digest, PhotosCrypto.digestBytes(PhotosCrypto.generateVaultKeyB64(), bytes))
    }
}
