package cloud.bradalin.photos.auth

import javax.crypto.Cipher

/**
 * Hands out AES-GCM ciphers under one device key: [encryptCipher] seals a secret,
 * [decryptCipher] opens it again with the IV that sealing produced.
 */
interface CipherProvider {
    /** A cipher ready to encrypt; the key is created when none exists yet. */
    fun encryptCipher(): Cipher

    /** A cipher ready to decrypt what [encryptCipher] sealed under [iv]. */
    fun decryptCipher(iv: ByteArray): Cipher
}
