/*
 * Drives AuthRepository against one set of StubServers shared by the whole class, with each
 * repository given its own in-memory key store. The first test registers an account and checks two
 * things: its recovery phrase returns the same master key, and a freshly generated phrase is
 * refused. The second test starts pairing a new device and expects approval with an altered SAS
 * code to fail with SAS_MISMATCH.
 */
package cloud.bradalin.photos.session

import cloud.bradalin.photos.auth.AccountDevicePairingService
import cloud.bradalin.photos.auth.AccountKeyStore
import cloud.bradalin.photos.auth.AccountRecoveryService
import cloud.bradalin.photos.auth.DevicePairingException
import cloud.bradalin.photos.auth.SAS_MISMATCH
import cloud.bradalin.photos.auth.StoredAccountKeys
import cloud.bradalin.photos.auth.approveDevicePairing
import cloud.bradalin.photos.auth.decodePairingOffer
import cloud.bradalin.photos.auth.startNewDevicePairing
import cloud.bradalin.photos.network.AccountApi
import cloud.bradalin.photos.network.AccountDeviceEnrollmentApi
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.BeforeClass
import org.junit.Test
import stubs.server.StubServers

/** Recovery and a refused pairing through AuthRepository against the in-process stand-in. */
class AuthRepositoryTest {
    /**
     * Keys live only in a field, and each repo() call gets a new store, so nothing stored locally
     * carries between repositories.
     */
    private class MemoryKeyStore : AccountKeyStore {
        var keys: StoredAccountKeys? = null
        override fun save(keys: StoredAccountKeys) { this.keys = keys }
        override fun load() = keys
        override fun clear() { keys = null }
    }

    private val api = AccountApi(servers.accountBaseUrl)
    private fun repo() = AuthRepository(api, MemoryKeyStore(), photosBaseUrl = servers.photosBaseUrl)
    /**
     * Fixed user names work because each test registers a different one on the shared server.
     */
    private fun register(user: String) = runBlocking { repo().register(user, "correct horse".toCharArray()) }

    @Test
    fun recoveryWithThePhraseReturnsTheMasterKeyAndAWrongPhraseFails() = runBlocking {
        val registered = register("bob")
        // A new repository with an empty key store recovers the key, so the master key comes from
        // the server and the phrase, not from local storage.
        val recovered = repo().recover("bob", "correct horse".toCharArray(), registered.recoveryPhrase)
        assertEquals(registered.session.masterKeyB64, recovered.masterKeyB64)

        val wrongPhrase = AccountRecoveryService().generateRecoveryPhrase()
        // runBlocking sits inside the lambda because assertThrows takes a plain block, not a
        // suspending one.
        assertThrows(RecoveryFailed::class.java) {
            runBlocking { repo().recover("bob", "correct horse".toCharArray(), wrongPhrase) }
        }
        // Ends the runBlocking body with Unit, so the test method returns nothing instead of the
        // exception returned by assertThrows.
        Unit
    }

    @Test
    fun pairingApprovalWithAWrongSasIsRefused() = runBlocking {
        val trusted = register("carol").session
        val enrollment = AccountDeviceEnrollmentApi(api)
        val crypto = AccountDevicePairingService()
        // The new device authenticates on its own to get the access token used to start pairing.
        val fresh = repo().authenticateForPairing("carol", "correct horse".toCharArray())
        val pairing = startNewDevicePairing(enrollment, fresh.tokens.accessToken, primitives = crypto)
        val offer = decodePairingOffer(pairing.offerCode)!!

        // Adds one to each digit modulo 10, so 4829 becomes 5930, and every digit differs from the
        // real code.
        val wrongSas = pairing.sas.map { '0' + (it - '0' + 1) % 10 }.joinToString("")
        val refused = assertThrows(DevicePairingException::class.java) {
            runBlocking { approveDevicePairing(enrollment, trusted.accessToken, trusted.masterKeyB64, offer, crypto, wrongSas) }
        }
        // The refusal must carry the SAS_MISMATCH code, not just any pairing error.
        assertEquals(SAS_MISMATCH, refused.code)
    }

    companion object {
        private lateinit var servers: StubServers

        @BeforeClass @JvmStatic fun start() { servers = StubServers.start() }

        @AfterClass @JvmStatic fun stop() = servers.stop()
    }
}
