// The Robolectric harness's device set-up: a device with empty storage, the "AndroidKeyStore" stand-in and the media library stand-in installed, and WorkManager started as the manifest's start-up provider does; the app never registers these.
package stubs.device

import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** A rule to run before the activity rule (lower order), so the app starts on the stand-ins. */
class DeviceHost : ExternalResource() {
    lateinit var media: FakeMediaStoreProvider
        private set

    override fun before() {
        wipeStorage()
        FakeAndroidKeyStoreProvider.install()
        media = FakeMediaStoreProvider.register()
        // Robolectric creates none of the manifest's providers. WorkManager keeps one instance per
        // JVM, so after the first test a fresh test instance is bound to the new application.
        val app = RuntimeEnvironment.getApplication()
        if (WorkManager.isInitialized()) {
            WorkManagerTestInitHelper.initializeTestWorkManager(app)
        } else {
            Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        }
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
