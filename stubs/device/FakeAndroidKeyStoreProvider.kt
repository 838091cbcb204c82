// Stand-in for the device's "AndroidKeyStore" JCA provider, which Robolectric lacks: an in-memory key store of AES keys (used with the JDK's AES-GCM); only the test harness installs it.
package stubs.device

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Provider "AndroidKeyStore" with a KeyStore (alias -> secret key) and an AES KeyGenerator that
 * stores each key it makes under the alias of its [KeyGenParameterSpec], as the device does.
 */
class FakeAndroidKeyStoreProvider : Provider(NAME, "1.0", "In-memory stand-in for the Android Keystore") {
    /** The keys of this provider instance, by alias. */
    val secretKeys: MutableMap<String, SecretKey> = Collections.synchronizedMap(linkedMapOf())

    init {
        put("KeyStore.$NAME", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    /** The KeyStore half: reads and deletes keys of the installed provider. */
    class Store : KeyStoreSpi() {
        private val keys get() = installed().secretKeys
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * The creation date here is the time of the call, not when the key was stored, unlike the
         * Android Keystore, which returns the entry's creation date.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (alias in keys) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("encoded keys are not supported")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw UnsupportedOperationException("certificates are not supported")
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = alias in keys
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = alias in keys
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    /** The KeyGenerator half: a random AES key of the spec's size, kept under the spec's alias. */
    class Generator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random: SecureRandom = SecureRandom()

        override fun engineInit(random: SecureRandom) =
            throw IllegalStateException("AndroidKeyStore keys need a KeyGenParameterSpec")
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Only the spec's alias and key size are used here; purposes, block modes and
            // user-authentication requirements go unenforced, while the Android Keystore enforces
            // them.
            spec = params as KeyGenParameterSpec
            if (random != null) this.random = random
        }
        override fun engineInit(keysize: Int, random: SecureRandom) =
            throw IllegalStateException("AndroidKeyStore keys need a KeyGenParameterSpec")
        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "not initialised" }
            val bits = if (spec.keySize > 0) spec.keySize else 256
            // A plain SecretKeySpec whose bytes getEncoded exposes, unlike Android Keystore keys,
            // which give out no key material.
            val key = SecretKeySpec(ByteArray(bits / 8).also(random::nextBytes), "AES")
            installed().secretKeys[spec.keystoreAlias] = key
            return key
        }
    }

    companion object {
        const val NAME = "AndroidKeyStore"

        /** Replaces any earlier instance, so every test starts with an empty key store. */
        fun install(): FakeAndroidKeyStoreProvider {
            Security.removeProvider(NAME)
            return FakeAndroidKeyStoreProvider().also { Security.addProvider(it) }
        }

        private fun installed(): FakeAndroidKeyStoreProvider = Security.getProvider(NAME) as FakeAndroidKeyStoreProvider
    }
}
