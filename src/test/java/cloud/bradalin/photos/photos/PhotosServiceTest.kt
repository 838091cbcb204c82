/*
 * Runs PhotosService against StubServers that are started before each test and stopped after it.
 * Each test first registers and logs in a random account to get an access token. Uploads use real
 * encryption under a generated master key. The library, folder and trash maps and the cursor store
 * are kept in fields, so successive refresh calls within one test hand the same objects to
 * syncLibrary and resume from the last stored cursor. The tests cover upload and sync with and
 * without a thumbnail, deduplication of identical bytes, and paged incremental sync.
 */
package cloud.bradalin.photos.photos

import androidx.test.core.app.ApplicationProvider
import cloud.bradalin.photos.auth.AccountAuthService
import cloud.bradalin.photos.auth.AccountRecoveryService
import cloud.bradalin.photos.crypto.AssetKind
import cloud.bradalin.photos.network.AccountApi
import cloud.bradalin.photos.network.PhotosApi
import cloud.bradalin.photos.storage.ContentBindings
import cloud.bradalin.photos.storage.SyncCursorStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServers
import java.util.UUID
import kotlin.random.Random

/** PhotosService against the in-process photos stand-in, with a real account login and real encryption. */
@RunWith(RobolectricTestRunner::class)
class PhotosServiceTest {
    private lateinit var servers: StubServers
    private lateinit var api: PhotosApi
    /**
     * The random name is the key under which refresh reads and writes this test's cursor.
     */
    private val account = "user-${UUID.randomUUID()}"
    private val key = AccountRecoveryService().generateMasterKeyB64()
    private val bindings = ContentBindings(ApplicationProvider.getApplicationContext())
    private val cursors = SyncCursorStore(ApplicationProvider.getApplicationContext())
    /**
     * These three maps are handed to every refresh call in one test, together with the bindings.
     */
    private val library = linkedMapOf<String, DecryptedPhoto>()
    private val folders = linkedMapOf<String, DecryptedFolder>()
    private val trash = linkedMapOf<String, DecryptedPhoto>()

    @Before
    fun setUp() = runBlocking {
        // Fresh servers for every test, so no uploads carry over from one test to the next.
        servers = StubServers.start()
        val auth = AccountAuthService(AccountApi(servers.accountBaseUrl), "test device")
        auth.register(account, "correct horse".toCharArray())
        // The token from a real login authorises every photos call in the test.
        api = PhotosApi(servers.photosBaseUrl, auth.login(account, "correct horse".toCharArray()).tokens.accessToken)
    }

    @After
    fun tearDown() = servers.stop()

    /**
     * 3000 random bytes make each source distinct, which the dedup test relies on; the same number
     * later comes back as byteLength.
     */
    private fun source(name: String) = UploadSource(Random.nextBytes(3000), name, "image/jpeg", AssetKind.IMAGE)

    /** A refresh as the app does it: the same maps each pass, resuming from the stored cursor. */
    private suspend fun refresh(): SyncResult = PhotosService.syncLibrary(
        api, key, bindings, library, folders, trash, sinceEventId = cursors.read(account),
    ).also { cursors.write(account, it.cursor) }

    @Test
    fun uploadsSyncBackDecryptedAndDownloadMatches() = runBlocking {
        val a = source("a.jpg")
        val thumb = Thumbnail(Random.nextBytes(64), 4, 3)
        // Only a gets a 4 by 3 thumbnail, so b must sync back with a null thumbnail.
        PhotosService.upload(api, key, a, bindings, thumbnail = thumb)
        PhotosService.upload(api, key, source("b.jpg"), bindings)

        // Keying by filename works here because a.jpg and b.jpg are distinct names.
        val photos = refresh().photos.associateBy { it.metadata.filename }
        assertEquals(setOf("a.jpg", "b.jpg"), photos.keys)
        val synced = photos.getValue("a.jpg")
        assertArrayEquals(thumb.bytes, synced.thumbnail!!.bytes)
        assertEquals(listOf(4, 3), listOf(synced.metadata.width, synced.metadata.height))
        assertEquals(3000L, synced.metadata.byteLength)
        assertNull(photos.getValue("b.jpg").thumbnail)
        // The download must return a's original plaintext bytes.
        assertArrayEquals(a.bytes, PhotosService.downloadAndDecrypt(api, key, synced.record, bindings).bytes)
    }

    @Test
    fun sameContentUploadedTwiceIsDeduplicated() = runBlocking {
        val a = source("a.jpg")
        val first = PhotosService.upload(api, key, a, bindings)
        // The same bytes under a new filename count as the same content. The second upload returns
        // the first photo id, and the library still holds one photo.
        val again = PhotosService.upload(api, key, a.copy(filename = "again.jpg"), bindings)
        assertEquals(first.record.photoId, again.record.photoId)
        assertEquals(1, refresh().photos.size)
    }

    @Test
    fun incrementalSyncFromTheStoredCursorPagesThroughOnlyNewChanges() = runBlocking {
        PhotosService.upload(api, key, source("a.jpg"), bindings)
        // This refresh stores a cursor past a.jpg, so the delta below starts after it.
        refresh()
        PhotosService.upload(api, key, source("b.jpg"), bindings)
        PhotosService.upload(api, key, source("c.jpg"), bindings)

        // With limit 1, the two new photos cannot fit in one page, yet complete is true, so
        // syncLibrary pages on until it is done. This call passes no maps and does not write the
        // cursor.
        val delta = PhotosService.syncLibrary(api, key, bindings, sinceEventId = cursors.read(account), limit = 1)
        assertEquals(setOf("b.jpg", "c.jpg"), delta.photos.map { it.metadata.filename }.toSet())
        assertTrue(delta.complete)
        // The refresh resumes from the cursor stored after a.jpg, and the shared maps already hold
        // a, so the total is three.
        assertEquals(3, refresh().photos.size)
    }
}
