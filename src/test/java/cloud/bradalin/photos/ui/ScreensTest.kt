/*
 * Drives MainActivity end to end under Robolectric, finding controls by their localized labels,
 * against account and photos servers that StubServers starts once for the whole class and whose
 * URLs reach the app through system properties set before any activity launches. Rule order makes
 * DeviceHost empty storage, install the key store and media provider and start the test
 * WorkManager before the activity rule launches the app. Interactions run through the small
 * helpers below, which wait up to 20 seconds for asynchronous screens. Several tests also act as a
 * second device by calling the auth and pairing functions directly inside runBlocking.
 */
package cloud.bradalin.photos.ui

import android.Manifest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import cloud.bradalin.photos.MainActivity
import cloud.bradalin.photos.R
import cloud.bradalin.photos.auth.AccountDevicePairingService
import cloud.bradalin.photos.auth.AccountKeyStore
import cloud.bradalin.photos.auth.PhotosAccountStore
import cloud.bradalin.photos.auth.StoredAccountKeys
import cloud.bradalin.photos.auth.approveDevicePairing
import cloud.bradalin.photos.auth.decodePairingOffer
import cloud.bradalin.photos.auth.pairingSasForOffer
import cloud.bradalin.photos.auth.startNewDevicePairing
import cloud.bradalin.photos.network.AccountApi
import cloud.bradalin.photos.network.AccountDeviceEnrollmentApi
import cloud.bradalin.photos.session.AuthRepository
import cloud.bradalin.photos.session.Session
import cloud.bradalin.photos.storage.SecureStore
import cloud.bradalin.photos.vault.VaultKeyManager
import java.security.KeyStore
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import stubs.device.DeviceHost
import stubs.device.DocumentPicker
import stubs.server.StubServers

/** Each job of the screens, run from MainActivity against the in-process stand-in servers. */
// The narrowest phone the screens are laid out for, and tall enough for the vault form.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ScreensTest {
    @get:Rule(order = 0)
    val device = DeviceHost()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * The servers outlive each test and refuse a taken username with 409, so every test instance
     * registers under a new name such as user123456789.
     */
    private val user = "user${System.nanoTime()}"
    /**
     * Built when JUnit constructs the instance, which happens after startServers, so servers is
     * already set; any earlier access would throw on the lateinit.
     */
    private val accountApi = AccountApi(servers.accountBaseUrl)

    private fun s(id: Int) = app.activity.getString(id)
    private fun named(label: String) = hasText(label) or hasContentDescription(label)
    /**
     * Polls until at least one node matches and fails the test after 20 000 ms; server calls
     * complete asynchronously, so a plain assertion would race them.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        app.waitUntil(20_000) { app.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    private fun waitFor(label: String) = waitFor(named(label))
    /**
     * Clicks the first match in tree order, since one label can sit on several nodes; it fails at
     * once if nothing matches.
     */
    private fun click(label: String) = app.onAllNodes(named(label)).onFirst().performClick()
    /**
     * Finds the field by its label text and replaces its whole content, so earlier input never
     * carries into the next value.
     */
    private fun type(label: String, text: String) = app.onNode(hasText(label)).performTextReplacement(text)

    /** Registers [user], confirms the recovery phrase and lands in the empty library. */
    private fun register() {
        type(s(R.string.unlock_username), user)
        type(s(R.string.unlock_password), PASSWORD)
        click(s(R.string.unlock_register))
        waitFor(s(R.string.recovery_phrase_title))
        click(s(R.string.recovery_phrase_confirm))
        click(s(R.string.recovery_phrase_continue))
        waitFor(s(R.string.library_empty))
    }

    /** Registers [user] on another device, so that this one stays a fresh install. */
    private fun registerElsewhere(): Session = runBlocking {
        // An in-memory key store, so this registration writes nothing to the device's storage and
        // the app still starts as a fresh install.
        val keys = object : AccountKeyStore {
            var stored: StoredAccountKeys? = null
            override fun save(keys: StoredAccountKeys) { stored = keys }
            override fun load() = stored
            override fun clear() { stored = null }
        }
        AuthRepository(accountApi, keys, photosBaseUrl = servers.photosBaseUrl).register(user, PASSWORD.toCharArray()).session
    }

    @Test
    fun registerShowsTheRecoveryPhraseThenTheLibrary() {
        register()
        // Nothing is sealed in this device's master-key vault, so biometric verify is not offered.
        app.onNode(named(s(R.string.pairing_biometric_verify))).assertDoesNotExist()
    }

    @Test
    fun aWrongPasswordOrAnUnknownUserOnAFreshInstallIsRefusedThenTheRightOneLogsIn() {
        registerElsewhere()
        fun login(username: String, password: String) {
            type(s(R.string.unlock_username), username)
            type(s(R.string.unlock_password), password)
            click(s(R.string.unlock_login))
        }
        // A wrong password for a real user and the right password for an unknown name must both
        // end in the same authentication error.
        for ((username, password) in listOf(user to "not the password", "nobody$user" to PASSWORD)) {
            login(username, password)
            // The banner shows the error with its OK button, which dismisses it.
            waitFor(s(R.string.error_authentication_failed))
            click(s(R.string.action_ok))
            // Checking that the banner is gone keeps the next round's waitFor from passing on the
            // old banner.
            app.onNode(hasText(s(R.string.error_authentication_failed))).assertDoesNotExist()
        }
        login(user, PASSWORD)
        waitFor(s(R.string.library_empty))
    }

    @Test
    fun anImportedPhotoIsViewedAndDeletedToTheTrash() {
        register()
        click(s(R.string.library_import))
        // The import click must come first: pick fails when no ACTION_OPEN_DOCUMENT request is
        // pending.
        DocumentPicker.pick(app.activity, device.media.add("cat.png", "image/png", PNG))
        waitFor("cat.png")
        click("cat.png")
        click(s(R.string.viewer_delete))
        click(s(R.string.viewer_delete_confirm))
        waitFor(s(R.string.library_empty))
        click(s(R.string.tab_trash))
        waitFor("cat.png")
    }

    @Test
    fun theVaultIsSetUpWithAPinTakesAnItemAndUnlocksWithBiometrics() {
        register()
        click(s(R.string.tab_vault))
        type(s(R.string.vault_new_pin), "246810")
        type(s(R.string.vault_confirm_pin), "246810")
        click(s(R.string.vault_setup))
        waitFor(s(R.string.vault_empty))
        click(s(R.string.vault_add_item))
        DocumentPicker.pick(app.activity, device.media.add("note.txt", "text/plain", "secret".toByteArray()))
        // Matched as a substring, so the item is found even when its label carries more than the
        // file name.
        waitFor(hasText("note.txt", substring = true))
        // Locked again, the vault opens with the biometric prompt.
        click(s(R.string.vault_lock))
        click(s(R.string.vault_unlock_biometric))
        // Run once the UI is idle, so the prompt session exists before it is completed
        // successfully.
        app.runOnIdle { ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully() }
        waitFor(s(R.string.vault_lock))
        app.onNode(hasText("note.txt", substring = true)).assertExists()

        // With its keystore key gone, the biometric entry shows the error banner instead of ending the app.
        click(s(R.string.vault_lock))
        // Removes the biometric key from the key store DeviceHost installed; load(null) is
        // required before a KeyStore can be used.
        KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.deleteEntry(VaultKeyManager.BIOMETRIC_KEY_ALIAS)
        click(s(R.string.vault_unlock_biometric))
        waitFor(s(R.string.error_vault_key_invalidated))
    }

    @Test
    fun aPairingOfferIsApprovedFromThePairingScreen() {
        register()
        // The new device: signs in for pairing and shows its offer code and SAS.
        val pairing = runBlocking {
            val credentials = AuthRepository(accountApi, PhotosAccountStore(SecureStore(app.activity)))
                .authenticateForPairing(user, PASSWORD.toCharArray())
            startNewDevicePairing(
                api = AccountDeviceEnrollmentApi(accountApi),
                accessToken = credentials.tokens.accessToken,
                primitives = AccountDevicePairingService(),
                deviceName = "second phone",
            )
        }
        click(s(R.string.pairing_source_button))
        type(s(R.string.pairing_offer_label), pairing.offerCode)
        // The screen derives the SAS from the typed offer code; seeing it shows the code was
        // accepted.
        waitFor(pairing.sas)
        type(s(R.string.pairing_source_expected_sas), pairing.sas)
        click(s(R.string.pairing_source_approve))
        waitFor(s(R.string.pairing_source_approved))
    }

    @Test
    fun aNewDeviceIsPairedByItsLabelsAndVerifiesWithBiometrics() {
        val trusted = registerElsewhere()
        click(s(R.string.pairing_open_toggle))
        type(s(R.string.unlock_username), user)
        type(s(R.string.unlock_password), PASSWORD)
        click(s(R.string.pairing_source_button))
        waitFor(s(R.string.pairing_sas_label))
        // Scans every text on screen for the first one decodePairingOffer accepts; firstNotNullOf
        // throws when none decodes, failing the test.
        val offer = app.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }
            .firstNotNullOf { decodePairingOffer(it.text) }
        // The trusted device approves with the code this device shows.
        val crypto = AccountDevicePairingService()
        // Computed independently from the decoded offer; waiting for it on screen checks that both
        // devices derive the same SAS.
        val sas = pairingSasForOffer(offer, crypto)
        waitFor(sas)
        runBlocking {
            // Approves as the trusted device with its token and master key; the new device then
            // finishes pairing and reaches the empty library.
            approveDevicePairing(AccountDeviceEnrollmentApi(accountApi), trusted.accessToken, trusted.masterKeyB64, offer, crypto, sas)
        }
        waitFor(s(R.string.library_empty))

        val verify = named(s(R.string.pairing_biometric_verify))
        app.onNode(verify).assertIsOff().performClick()
        app.runOnIdle { ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully() }
        waitFor(verify and isOn())
    }

    @Test
    fun autoUploadIsTurnedOnAndUploadNowBacksUpNewMedia() {
        register()
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        device.media.add("beach.png", "image/png", PNG)
        click(s(R.string.menu_more))
        click(s(R.string.autoupload_settings))
        app.onNode(hasText(s(R.string.autoupload_enable))).assertIsOff().performClick()
        app.onNode(hasText(s(R.string.autoupload_enable))).assertIsOn()
        click(s(R.string.autoupload_run_now))
        // The test scheduler holds the work until its constraints are met.
        val workManager = WorkManager.getInstance(app.activity)
        // single() fails unless exactly one work item was enqueued under UPLOAD_NOW.
        val work = app.runOnIdle { workManager.getWorkInfosForUniqueWork(UPLOAD_NOW).get().single() }
        // The test driver exists because DeviceHost initialised the test WorkManager; meeting the
        // constraints lets the held work run.
        WorkManagerTestInitHelper.getTestDriver(app.activity)!!.setAllConstraintsMet(work.id)
        // A failed run never reaches SUCCEEDED, so the test times out after 20 000 ms instead of
        // passing.
        app.waitUntil(20_000) { workManager.getWorkInfoById(work.id).get()!!.state == WorkInfo.State.SUCCEEDED }
        click(s(R.string.action_close))
        click(s(R.string.library_refresh))
        waitFor("beach.png")
    }

    companion object {
        private const val PASSWORD = "correct horse battery"
        /**
         * Must match the unique work name the app enqueues its upload-now work under, or single()
         * above finds nothing.
         */
        private const val UPLOAD_NOW = "bradalin.photos.autoupload.now"
        /** A 1x1 PNG. */
        private val PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==",
        )
        private lateinit var servers: StubServers

        @BeforeClass
        @JvmStatic
        fun startServers() {
            servers = StubServers.start()
            // The app takes its server URLs from these properties, so they are set before
            // MainActivity is first launched.
            System.setProperty("photos.accountBaseUrl", servers.accountBaseUrl)
            System.setProperty("photos.photosBaseUrl", servers.photosBaseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() = servers.stop()
    }
}
