package cloud.bradalin.photos.auth

import javax.crypto.Cipher

// A cipher paired with the ciphertext that is meant to be fed through it.
class VaultDecryptContext(
    val cipher: Cipher,
    val ciphertext: ByteArray,
)
