package cloud.bradalin.photos.ui

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import cloud.bradalin.photos.R
import cloud.bradalin.photos.autoupload.AutoUploadWorker
import cloud.bradalin.photos.autoupload.SecureAutoUploadCredentialStore
import cloud.bradalin.photos.autoupload.SharedPreferencesAutoUploadStateStore
import cloud.bradalin.photos.storage.SecureStore
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.device.FakeAndroidKeyStoreProvider
import stubs.device.FakeMediaStoreProvider
import stubs.server.StubServers

/** The view model's jobs, as the screens see them in [PhotosUiState], against the in-process stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {
    private lateinit var servers: StubServers
    private lateinit var media: FakeMediaStoreProvider
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        servers = StubServers.start()
        System.setProperty("photos.accountBaseUrl", servers.accountBaseUrl)
        System.setProperty("photos.photosBaseUrl", servers.photosBaseUrl)
        FakeAndroidKeyStoreProvider.install()
        media = FakeMediaStoreProvider.register()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
    }

    @After
    fun tearDown() = servers.stop()

    /** A new view model, made the way the activity's ViewModelProvider makes it (for this test's application). */
    private fun newViewModel(): AppViewModel =
        ViewModelProvider(ViewModelStore(), ViewModelProvider.AndroidViewModelFactory(app))[AppViewModel::class.java]

    private fun AppViewModel.await(what: String, condition: (PhotosUiState) -> Boolean): PhotosUiState {
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val current = state.value
            if (condition(current)) return current
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what: $current" }
            Thread.sleep(10)
        }
    }

    private fun AppViewModel.registerNew(username: String): PhotosUiState {
        register(username, "correct horse battery".toCharArray())
        return await("registration") { it.session != null && !it.busy && !it.libraryLoading }
    }

    private fun png(): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    @Test
    fun libraryJobsChangeTheStateTheScreensRead() {
        val vm = newViewModel()
        val registered = vm.registerNew("alice")
        assertNotNull(registered.recoveryPhrase)
        vm.confirmRecoveryPhraseSaved()

        vm.importPhoto(media.add("cat.png", "image/png", png()), "cat.png", "image/png")
        val photo = vm.await("import") { it.photos.size == 1 && !it.libraryLoading }.photos.single()
        assertNotNull(photo.thumbnail)
        val id = photo.record.photoId

        vm.toggleFavorite(id)
        vm.await("favorite") { id in it.favorites }
        vm.toggleArchive(id)
        vm.await("archive") { it.photos.single().metadata.archived == true }
        vm.createFolder("Trips")
        val folderId = vm.await("folder") { it.folders.any { f -> f.name == "Trips" } }.folders.single().record.folderId
        vm.toggleSelection(id)
        vm.addSelectionToFolder(folderId)
        vm.await("add to folder") { it.photos.single().metadata.folderIds.orEmpty() == listOf(folderId) }

        vm.deletePhoto(vm.state.value.photos.single())
        val trashed = vm.await("delete") { it.photos.isEmpty() && it.trash.size == 1 }.trash.single()
        vm.restorePhoto(trashed)
        vm.await("restore") { it.photos.size == 1 && it.trash.isEmpty() }

        // A fresh install: nothing stored on the device, the library comes from the server.
        vm.logout()
        app.getSharedPreferences("bradalin.photos.secure", 0).edit().clear().commit()
        val fresh = newViewModel()
        fresh.login("alice", "correct horse battery".toCharArray())
        val loaded = fresh.await("login") { it.session != null && it.photos.size == 1 && !it.libraryLoading }
        assertEquals(id, loaded.photos.single().record.photoId)

        fresh.deletePhoto(loaded.photos.single())
        val again = fresh.await("delete") { it.trash.size == 1 }.trash.single()
        fresh.purgePhoto(again)
        fresh.await("purge") { it.trash.isEmpty() && it.photos.isEmpty() && !it.libraryLoading }
        assertNull(fresh.state.value.error)
    }

    @Test
    fun vaultSetupUnlockWrongPinAndLockout() {
        val vm = newViewModel()
        var key: String? = null
        vm.setupVault("123456".toCharArray()) { key = it }
        vm.await("setup") { it.vaultConfigured && !it.vaultLoading }
        vm.addVaultItem(key!!, "note.txt", "text/plain", "secret".toByteArray())
        vm.await("add") { it.vaultItems.size == 1 && !it.vaultLoading }
        val context = vm.vaultKeys.biometricDecryptContext()!!
        assertEquals(key, vm.vaultKeys.unlockWithBiometric(context))

        val restarted = newViewModel()
        assertTrue(restarted.state.value.vaultConfigured)
        restarted.unlockVaultWithPin("123456".toCharArray()) {}
        restarted.await("unlock") { it.vaultItems.map { item -> item.name } == listOf("note.txt") }

        fun wrongPin(): String? {
            restarted.consumeError()
            restarted.unlockVaultWithPin("000000".toCharArray()) {}
            return restarted.await("wrong pin") { it.error != null && !it.vaultLoading }.error
        }
        repeat(3) { assertEquals(app.getString(R.string.error_vault_wrong_pin), wrongPin()) }
        assertEquals(app.getString(R.string.error_vault_locked_out, 2), wrongPin())
    }

    @Test
    fun autoUploadSettingsPersistAndRunNowEnqueuesTheWorker() {
        newViewModel().setAutoUploadEnabled(true)
        val vm = newViewModel()
        assertTrue(vm.state.value.autoUploadEnabled)
        vm.runAutoUploadNow()
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("bradalin.photos.autoupload.now").get()
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
    }

    @Test
    fun workerUploadsNewMediaOnceAndLogoutClearsItsCredentials() {
        val vm = newViewModel()
        vm.setAutoUploadEnabled(true)
        val accountId = vm.registerNew("bob").session!!.accountId
        val uri: Uri = media.add("beach.png", "image/png", png())

        fun runWorker() = runBlocking { TestListenableWorkerBuilder<AutoUploadWorker>(app).build().doWork() }
        assertEquals(ListenableWorker.Result.success(), runWorker())
        vm.refreshLibrary()
        assertEquals("beach.png", vm.await("upload") { it.photos.size == 1 }.photos.single().metadata.filename)
        assertEquals(setOf(uri.lastPathSegment), SharedPreferencesAutoUploadStateStore(app).uploaded(accountId))

        assertEquals(ListenableWorker.Result.success(), runWorker())
        vm.refreshLibrary()
        assertEquals(1, vm.await("second sync") { !it.libraryLoading }.photos.size)

        vm.logout()
        assertNull(SecureAutoUploadCredentialStore(SecureStore(app)).load())
    }
}
