// The Robolectric harness's device set-up: a device with empty storage, the "AndroidKeyStore" stand-in and the media library stand-in installed, and WorkManager's test instance started; the app never registers these.
package stubs.device

import androidx.lifecycle.ViewModelProvider
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/** A rule to run before the activity rule (lower order), so the app starts on the stand-ins. */
class DeviceHost : ExternalResource() {
    lateinit var media: FakeMediaStoreProvider
        private set

    override fun before() {
        wipeStorage()
        FakeAndroidKeyStoreProvider.install()
        media = FakeMediaStoreProvider.register()
        // Robolectric creates none of the manifest's providers: WorkManager is the test instance,
        // bound to this test's application, whose scheduler runs work once its constraints are met.
        val app = RuntimeEnvironment.getApplication()
        // The activity's view model factory is cached statically with the first test's application;
        // dropped here, the next one is made with this test's.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
    }

    override fun after() = wipeStorage()

    /** Robolectric keeps preferences and files between the tests of one sandbox: empty both. */
    private fun wipeStorage() {
        val app = RuntimeEnvironment.getApplication()
        File(app.dataDir, "shared_prefs").listFiles()?.forEach {
            app.getSharedPreferences(it.name.removeSuffix(".xml"), 0).edit().clear().commit()
        }
        app.filesDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
