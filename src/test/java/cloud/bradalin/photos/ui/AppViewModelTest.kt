/*
 * Drives AppViewModel the way the screens do. It runs against StubServers shared by the whole
 * class and a DeviceHost rule whose media store provides files to import. Actions return at once
 * and finish in the background, so each test polls state through await. await idles the
 * Robolectric main looper until a condition holds or 30 seconds pass. signedInWith registers a
 * fresh user and imports photos one at a time. The tests then cover favourites, archive, folders,
 * trash, retention, the auto-upload worker, logout, and unlocking the vault with a PIN.
 */
package cloud.bradalin.photos.ui

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import cloud.bradalin.photos.R
import cloud.bradalin.photos.autoupload.AutoUploadWorker
import cloud.bradalin.photos.autoupload.SecureAutoUploadCredentialStore
import cloud.bradalin.photos.storage.SecureStore
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.device.DeviceHost
import stubs.server.StubServers

/** The view model's jobs, as the screens see them in [PhotosUiState], against the in-process stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {
    @get:Rule
    val device = DeviceHost()

    /**
     * Read on each use because Robolectric makes a new application for every test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** A new view model, made the way the activity's ViewModelProvider makes it (for this test's application). */
    private fun newViewModel(): AppViewModel =
        ViewModelProvider(ViewModelStore(), ViewModelProvider.AndroidViewModelFactory(app))[AppViewModel::class.java]

    private fun AppViewModel.await(what: String, condition: (PhotosUiState) -> Boolean): PhotosUiState {
        // The 30-second deadline counts from the first poll. On timeout, check fails with the name
        // of the wait and the last state seen.
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            // Idling the main looper first runs any posted main-thread work before state is read.
            shadowOf(Looper.getMainLooper()).idle()
            val current = state.value
            if (condition(current)) return current
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what: $current" }
            // The short sleep leaves time for background work between polls.
            Thread.sleep(10)
        }
    }

    /** A signed-in view model holding [count] imported photos. */
    private fun signedInWith(count: Int): AppViewModel = newViewModel().apply {
        // nanoTime makes each user name unique on the servers shared by the class.
        register("user${System.nanoTime()}", "correct horse battery".toCharArray())
        await("registration") { it.session != null && !it.busy && !it.libraryLoading }
        confirmRecoveryPhraseSaved()
        repeat(count) { n ->
            importPhoto(device.media.add("photo$n.png", "image/png", png(n)), "photo$n.png", "image/png")
            await("import") { it.photos.size == n + 1 && !it.busy && !it.libraryLoading }
        }
    }

    private fun png(shade: Int): ByteArray = ByteArrayOutputStream().also {
        // Only pixel (0,0) varies, set to shade + 1, so every n gives different PNG bytes and no
        // image is all black.
        val image = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, shade + 1) }
        ImageIO.write(image, "png", it)
    }.toByteArray()

    @Test
    fun favoriteAndArchiveSingleAndBatch() {
        val vm = signedInWith(2)
        // Destructures the two photo ids in the order the state lists them.
        val (first, second) = vm.state.value.photos.map { it.record.photoId }
        vm.toggleFavorite(first)
        vm.await("favorite") { first in it.favorites }
        vm.toggleArchive(first)
        // Archive shows up in each photo's metadata, while favourites are kept in a separate set.
        vm.await("archive") { s -> s.photos.single { it.record.photoId == first }.metadata.archived == true }

        vm.setSelectMode(true)
        vm.toggleSelection(second)
        // Only second is selected, yet the result must hold both photos, so a batch favourite
        // leaves an already-favourite photo favourited instead of toggling it off.
        vm.batchFavorite()
        vm.await("batch favorite") { it.favorites == setOf(first, second) }
        // The selection still holds second, and first was archived earlier on its own, so every
        // photo ends up archived.
        vm.batchArchive()
        vm.await("batch archive") { s -> s.photos.all { it.metadata.archived == true } }
    }

    @Test
    fun foldersAreCreatedRenamedFilledAndDeletingTheActiveOneShowsThePhotosAgain() {
        val vm = signedInWith(1)
        val id = vm.state.value.photos.single().record.photoId
        vm.createFolder("Trips")
        val folderId = vm.await("folder") { it.folders.isNotEmpty() }.folders.single().record.folderId
        vm.renameFolder(folderId, "Travel")
        vm.await("rename") { it.folders.single().name == "Travel" }
        vm.toggleSelection(id)
        vm.addSelectionToFolder(folderId)
        // folderIds must equal exactly this one folder, so the photo was added once.
        vm.await("add to folder") { it.photos.single().metadata.folderIds == listOf(folderId) }

        vm.setActiveFolder(folderId)
        // Deleting the folder that is currently active must clear activeFolderId and show the full
        // library again.
        vm.deleteFolder(folderId)
        val after = vm.await("delete folder") { it.folders.isEmpty() && !it.libraryLoading }
        assertNull(after.activeFolderId)
        assertEquals(listOf(id), after.photos.map { it.record.photoId })
    }

    @Test
    fun trashRestoreAndDeleteForever() {
        val vm = signedInWith(1)
        vm.deletePhoto(vm.state.value.photos.single())
        // Restore takes the trash entry from the state that await returned once the photo had
        // moved.
        vm.restorePhoto(vm.await("delete") { it.photos.isEmpty() && it.trash.size == 1 }.trash.single())
        vm.await("restore") { it.photos.size == 1 && it.trash.isEmpty() }
        vm.deletePhoto(vm.state.value.photos.single())
        // Purging from trash must empty both lists, and the following check requires that no error
        // was raised.
        vm.purgePhoto(vm.await("delete again") { it.trash.size == 1 }.trash.single())
        vm.await("purge") { it.trash.isEmpty() && it.photos.isEmpty() && !it.libraryLoading }
        assertNull(vm.state.value.error)
    }

    @Test
    fun aBatchDeleteKeepsTheChosenRetentionDays() {
        val vm = signedInWith(2)
        // Retention is set before deleting, and each trashed record must then carry 7 days.
        vm.setRetentionDays(7)
        vm.setSelectMode(true)
        vm.state.value.photos.forEach { vm.toggleSelection(it.record.photoId) }
        vm.deleteSelection()
        val trash = vm.await("batch delete") { it.trash.size == 2 && !it.libraryLoading }.trash
        assertEquals(listOf(7, 7), trash.map { it.record.retentionDays })
    }

    @Test
    fun theWorkerUploadsNewMediaOnlyOnce() {
        val vm = signedInWith(0)
        // Enabling auto-upload stores the credentials the worker later loads; the logout test
        // checks the same store.
        vm.setAutoUploadEnabled(true)
        device.media.add("beach.png", "image/png", png(0))
        // Runs the worker directly through the test builder, outside WorkManager scheduling, and
        // returns its Result.
        fun runWorker() = runBlocking { TestListenableWorkerBuilder<AutoUploadWorker>(app).build().doWork() }
        // Two runs over the same media must still leave a single beach.png, so the worker skips
        // media it has already uploaded.
        repeat(2) {
            assertEquals(ListenableWorker.Result.success(), runWorker())
            vm.refreshLibrary()
            assertEquals(listOf("beach.png"), vm.await("upload") { it.photos.isNotEmpty() && !it.libraryLoading }.photos.map { it.metadata.filename })
        }
        // The progress bar shows the run's share done, capped at 100.
        assertEquals(listOf(50, 100), listOf(vm.progressPercent(100, 200), vm.progressPercent(3, 2)))
    }

    @Test
    fun logoutEndsTheSessionAndClearsTheUploadCredentials() {
        val vm = signedInWith(1)
        vm.setAutoUploadEnabled(true)
        // Credentials must exist before logout, so the null check after logout shows that logout
        // cleared them.
        assertNotNull(SecureAutoUploadCredentialStore(SecureStore(app)).load())
        // A delete and a refresh still in flight at logout bring back neither the library nor its spinner.
        vm.deletePhoto(vm.state.value.photos.single())
        vm.refreshLibrary()
        Thread.sleep(1_000) // both are answered; their results wait on the main looper until after logout
        vm.logout()
        assertNull(vm.state.value.session)
        assertNull(SecureAutoUploadCredentialStore(SecureStore(app)).load())
        // For 3 seconds after logout, every polled state must stay empty, with no error and no
        // spinner, so late results from the earlier delete and refresh are dropped.
        val settled = System.currentTimeMillis() + 3_000
        while (System.currentTimeMillis() < settled) {
            val state = vm.await("logout") { true }
            assertTrue("$state", state.photos.isEmpty() && state.trash.isEmpty() && state.error == null && !state.libraryLoading && !state.busy)
            Thread.sleep(10)
        }
    }

    @Test
    fun theVaultOpensWithItsPinAfterARestartAndLocksOutAfterWrongOnes() {
        var key: String? = null
        // Setup hands the vault key to the callback; await polls until the callback has run.
        newViewModel().apply { setupVault("123456".toCharArray()) { key = it } }.await("setup") { key != null }
        // A new view model with its own store simulates a restart, and the PIN must open the same
        // key.
        val restarted = newViewModel()
        var unlocked: String? = null
        restarted.unlockVaultWithPin("123456".toCharArray()) { unlocked = it }
        restarted.await("unlock") { !it.vaultLoading && unlocked != null }
        assertEquals(key, unlocked)

        fun wrongPin(): String? {
            // Clearing the previous error first makes await wait for this attempt's own error.
            restarted.consumeError()
            restarted.unlockVaultWithPin("000000".toCharArray()) {}
            return restarted.await("wrong pin") { it.error != null && !it.vaultLoading }.error
        }
        // The first three wrong PINs give the plain wrong-PIN message, and the fourth gives the
        // lockout message formatted with the argument 2.
        repeat(3) { assertEquals(app.getString(R.string.error_vault_wrong_pin), wrongPin()) }
        assertEquals(app.getString(R.string.error_vault_locked_out, 2), wrongPin())
    }

    companion object {
        private lateinit var servers: StubServers

        @BeforeClass
        @JvmStatic
        fun startServers() {
            servers = StubServers.start()
            // The view models are made by a factory that takes no URLs, so the server addresses
            // are published as system properties before any view model exists.
            System.setProperty("photos.accountBaseUrl", servers.accountBaseUrl)
            System.setProperty("photos.photosBaseUrl", servers.photosBaseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() = servers.stop()
    }
}
