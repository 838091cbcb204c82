package cloud.bradalin.photos.ui

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import cloud.bradalin.photos.R
import cloud.bradalin.photos.auth.AccountDevicePairingService
import cloud.bradalin.photos.auth.AndroidKeystoreCipherProvider
import cloud.bradalin.photos.auth.AuthenticationFailed
import cloud.bradalin.photos.auth.DevicePairingException
import cloud.bradalin.photos.auth.MasterKeyVault
import cloud.bradalin.photos.auth.NewDevicePairing
import cloud.bradalin.photos.auth.PAIRING_CONSUMED
import cloud.bradalin.photos.auth.PAIRING_EXPIRED
import cloud.bradalin.photos.auth.PhotosAccountStore
import cloud.bradalin.photos.auth.SAS_MISMATCH
import cloud.bradalin.photos.auth.SAS_REQUIRED
import cloud.bradalin.photos.auth.SecureStoreKeyValueStore
import cloud.bradalin.photos.auth.approveDevicePairing
import cloud.bradalin.photos.auth.decodePairingOffer
import cloud.bradalin.photos.auth.pairingSasForOffer
import cloud.bradalin.photos.auth.startNewDevicePairing
import cloud.bradalin.photos.auth.waitForNewDevicePairing
import cloud.bradalin.photos.autoupload.AutoUploadCredentialPolicy
import cloud.bradalin.photos.autoupload.AutoUploadScheduler
import cloud.bradalin.photos.autoupload.AutoUploadSettings
import cloud.bradalin.photos.autoupload.SecureAutoUploadCredentialStore
import cloud.bradalin.photos.autoupload.SharedPreferencesAutoUploadSettingsStore
import cloud.bradalin.photos.autoupload.SharedPreferencesAutoUploadStateStore
import cloud.bradalin.photos.config.AppConfig
import cloud.bradalin.photos.crypto.AssetKind
import cloud.bradalin.photos.crypto.PhotosApiException
import cloud.bradalin.photos.network.AccountApi
import cloud.bradalin.photos.network.AccountDeviceEnrollmentApi
import cloud.bradalin.photos.network.HttpError
import cloud.bradalin.photos.network.PhotosApi
import cloud.bradalin.photos.photos.DecryptedFolder
import cloud.bradalin.photos.photos.DecryptedPhoto
import cloud.bradalin.photos.photos.OrganizationPatch
import cloud.bradalin.photos.photos.PhotosService
import cloud.bradalin.photos.photos.Thumbnails
import cloud.bradalin.photos.photos.UploadSource
import cloud.bradalin.photos.session.AuthRepository
import cloud.bradalin.photos.session.PairingCredentials
import cloud.bradalin.photos.session.RecoveryFailed
import cloud.bradalin.photos.session.RecoveryRequired
import cloud.bradalin.photos.session.Session
import cloud.bradalin.photos.storage.ContentBindings
import cloud.bradalin.photos.storage.RetentionStore
import cloud.bradalin.photos.storage.SecureStore
import cloud.bradalin.photos.storage.SyncCursorStore
import cloud.bradalin.photos.vault.VaultKeyInvalidated
import cloud.bradalin.photos.vault.VaultKeyManager
import cloud.bradalin.photos.vault.VaultKeySealUnavailable
import cloud.bradalin.photos.vault.VaultLockedOut
import cloud.bradalin.photos.vault.VaultPinRejected
import cloud.bradalin.photos.vault.VaultStore
import cloud.bradalin.photos.vault.VaultWrongPin
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.serialization.SerializationException
import uniffi.account_ffi.FfiException
import uniffi.account_ffi.InternalException

/** State + use-cases for the photos screens. */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val secureStore = SecureStore(application)
    private val accountStore = PhotosAccountStore(secureStore)
    internal val accountApi = AccountApi(baseUrl = AppConfig.accountBaseUrl)
    private val authRepository = AuthRepository(accountApi, accountStore)
    private val contentBindings = ContentBindings(application)
    private val retentionStore = RetentionStore(application)
    private val syncCursorStore = SyncCursorStore(application)
    private val vaultKeyManager = VaultKeyManager(secureStore)
    private val vaultStore = VaultStore(application, secureStore)
    private val devicePairingCrypto = AccountDevicePairingService()
    private val devicePairingApi = AccountDeviceEnrollmentApi(accountApi)
    private val masterKeyVault = MasterKeyVault(
        vault = SecureStoreKeyValueStore(secureStore),
        cipherProvider = AndroidKeystoreCipherProvider(),
    )
    private val workManager = WorkManager.getInstance(application)
    private val autoUploadSettingsStore = SharedPreferencesAutoUploadSettingsStore(application)
    private val autoUploadCredentialStore = SecureAutoUploadCredentialStore(secureStore)
    private val autoUploadCredentialPolicy = AutoUploadCredentialPolicy(autoUploadCredentialStore)
    internal val autoUploadStateStore = SharedPreferencesAutoUploadStateStore(application)

    private var autoUploadSettings = AutoUploadSettings()
    /** Decrypted photos keyed by photoId, handed to every sync pass. */
    private var library: MutableMap<String, DecryptedPhoto> = mutableMapOf()
    /** Folders, replaced by each completed sync. */
    private var folders: MutableMap<String, DecryptedFolder> = mutableMapOf()
    /** Items currently in the soft-delete trash. */
    private var trash: MutableMap<String, DecryptedPhoto> = mutableMapOf()
    /** True once the in-memory cache has been materialized for this session.
     *  The first sync runs FULL (materialize), every later sync runs INCREMENTAL. */
    private var libraryMaterialized = false
    /** Generation counter, bumped on every reset and every refresh. An
     *  in-flight refreshLibrary() compares against it before committing so a
     *  stale result can't repopulate a cleared or newer library. */
    private var refreshGen = 0
    /** Auth material held between startPairingNewDevice() and
     *  awaitDevicePairing(). */
    private var pairingCredentials: PairingCredentials? = null

    /**
     * Whether a vault is configured is read once at construction. setupVault() flips it
     * afterwards.
     */
    internal val _state = MutableStateFlow(
        PhotosUiState(
            vaultConfigured = vaultKeyManager.isConfigured(),
        ),
    )
    val state: StateFlow<PhotosUiState> = _state.asStateFlow()

    init {
        // Settings are loaded before observeAutoUploadWork() starts, so the state reflects them
        // from the first emission.
        autoUploadSettings = autoUploadSettingsStore.load()
        _state.update {
            it.copy(
                autoUploadEnabled = autoUploadSettings.enabled,
                autoUploadWifiOnly = autoUploadSettings.wifiOnly,
                autoUploadChargingOnly = autoUploadSettings.chargingOnly,
            )
        }
        observeAutoUploadWork()
    }

    /**
     * A new client is built per call with the session's current access token.
     */
    internal fun photosApi(session: Session) =
        PhotosApi(session.photosBaseUrl, session.accessToken)

    /** Drop every per-account materialization so a new login (possibly a
     *  different account on this device) can never inherit the previous one's
     *  cached library, folders, or trash. Bumping refreshGen also invalidates
     *  any refreshLibrary() still in flight from the old session. */
    private fun resetLibrary() {
        library = mutableMapOf()
        folders = mutableMapOf()
        trash = mutableMapOf()
        _state.update {
            it.copy(
                photos = emptyList(),
                trash = emptyList(),
                favorites = emptySet(),
                folders = emptyList(),
                activeFolderId = null,
                filter = LibraryFilter.ALL,
                selectMode = false,
                selection = emptySet(),
                // A refresh superseded here never clears its own flags.
                busy = false,
                libraryLoading = false,
            )
        }
        libraryMaterialized = false
        // Any refreshLibrary() still in flight from the previous session must
        // not repopulate the cleared library when it lands.
        refreshGen++
    }

    fun login(username: String, password: CharArray) = launchAuth {
        val session = authRepository.login(username, password)
        _state.update {
            it.copy(
                session = session,
                trash = emptyList(),
                retentionDays = retentionStore.load(session.accountId),
            )
        }
        // resetLibrary() must come before refreshLibrary(). Reset bumps refreshGen, and refresh
        // then takes the next value. In the other order, the reset would supersede the refresh
        // that was just launched, and its result would be thrown away.
        resetLibrary()
        refreshLibrary(session)
        onSessionOpened(session)
    }

    fun register(username: String, password: CharArray) = launchAuth {
        val result = authRepository.register(username, password)
        val session = result.session
        _state.update {
            it.copy(
                session = session,
                trash = emptyList(),
                retentionDays = retentionStore.load(session.accountId),
                // Surface the one-time recovery phrase; the user must
                // confirm they saved it.
                recoveryPhrase = result.recoveryPhrase,
            )
        }
        resetLibrary()
        refreshLibrary(session)
        onSessionOpened(session)
    }

    fun recover(username: String, password: CharArray, recoveryPhrase: String) =
        launchAuth {
            val session = authRepository.recover(username, password, recoveryPhrase)
            _state.update {
                it.copy(
                    session = session,
                    trash = emptyList(),
                    retentionDays = retentionStore.load(session.accountId),
                    recoveryRequired = false,
                )
            }
            resetLibrary()
            refreshLibrary(session)
            onSessionOpened(session)
        }

    /** Called when the user confirms the recovery phrase was saved
     *  (register flow): clears the one-time phrase from the state. */
    fun confirmRecoveryPhraseSaved() {
        _state.update { it.copy(recoveryPhrase = null) }
    }

    fun logout() {
        val session = _state.value.session
        val activeAccountId = session?.accountId
        // Revoke the active refresh token, then discard the sync cursor.
        session?.let {
            // The token is read synchronously, before clearAutoUploadState() and the state reset
            // below run. The revoke therefore targets the token that was active at logout, not
            // whatever is left afterwards.
            val policyToken = autoUploadCredentialPolicy.activeRefreshToken(it)
            viewModelScope.launch { LogoutRequest(policyToken, this@AppViewModel).run() }
            // The cursor is cleared per account, so a later login to this account starts from an
            // empty cursor.
            syncCursorStore.clear(it.accountId)
        }
        // When accountId is null, only the policy logout, the work cancellation and the state
        // reset run. No per-account store is touched.
        clearAutoUploadState(activeAccountId)
        _state.update {
            it.copy(
                session = null,
                photos = emptyList(),
                trash = emptyList(),
            )
        }
        // Runs after session is cleared. Its refreshGen bump makes any refresh still in flight
        // from this session discard its result.
        resetLibrary()
    }

    fun refreshLibrary(session: Session? = _state.value.session) {
        // Without a session, or with one from an account no longer signed in, this is a no-op,
        // and refreshGen is left unchanged.
        val active = session?.takeIf { it.accountId == _state.value.session?.accountId } ?: return
        // Each call takes a new generation, so only the most recent refresh may commit. Earlier
        // ones still run their network sync, but their results are dropped at the check below.
        val gen = ++refreshGen
        viewModelScope.launch {
            // Any previous error is cleared when a refresh starts, not only when it succeeds.
            _state.update { it.copy(busy = true, libraryLoading = true, error = null) }
            try {
                // Incremental once the library is materialized, full otherwise.
                val sinceEventId =
                    if (libraryMaterialized) syncCursorStore.read(active.accountId) else 0L
                val outcome = PhotosService.syncLibrary(
                    api = photosApi(active),
                    masterKeyB64 = active.masterKeyB64,
                    bindings = contentBindings,
                    library = library,
                    folders = folders,
                    trash = trash,
                    sinceEventId = sinceEventId,
                )
                // Superseded by a newer refresh or a reset: do NOT repopulate
                // the state with this result.
                if (gen != refreshGen) return@launch
                // These writes happen only after the generation check. A superseded or failed pass
                // never marks the library materialized and never moves the cursor forward.
                libraryMaterialized = true
                // Only folders is reassigned from the outcome. library and trash keep the same map
                // instances that were passed into syncLibrary.
                folders = outcome.foldersState
                // The cursor is persisted only with a committed result. The next incremental pass
                // therefore resumes from data that the state actually shows.
                syncCursorStore.write(active.accountId, outcome.cursor)
                _state.update { current ->
                    current.copy(
                        photos = outcome.photos,
                        trash = outcome.trash,
                        favorites = favoritesOf(outcome.photos),
                        folders = outcome.folders,
                        // The active folder does not outlive its folder.
                        activeFolderId = current.activeFolderId?.takeIf { id -> outcome.folders.any { it.record.folderId == id } },
                        busy = false,
                        libraryLoading = false,
                    )
                }
            } catch (e: CancellationException) {
                // On the JVM, kotlinx's CancellationException is this same class. It is rethrown
                // so that cancelling viewModelScope stops the refresh instead of surfacing as an
                // error banner.
                throw e
            } catch (e: Throwable) {
                // A superseded refresh reports nothing.
                if (gen != refreshGen) return@launch
                _state.update {
                    it.copy(
                        busy = false,
                        libraryLoading = false,
                        error = humanize(e),
                    )
                }
            }
        }
    }

    fun importPhoto(uri: Uri, displayName: String?, mime: String?) {
        // The session is captured at call time. The upload uses it even if the user logs out
        // meanwhile; the follow-up refresh runs only while its account is still signed in.
        val session = _state.value.session ?: return
        viewModelScope.launch {
            _state.update { it.copy(busy = true, error = null) }
            val result = runCatching {
                val resolver = getApplication<Application>().contentResolver
                val bytes = withContext(Dispatchers.IO) { ReadPhotoBytes(resolver, uri).run() }
                // The type comes from the caller's mime first, then the resolver, then
                // application/octet-stream. Only a "video/" prefix selects VIDEO. Example:
                // "video/mp4" is VIDEO, while "application/octet-stream" is treated as IMAGE.
                val type = mime ?: resolver.getType(uri)
                    ?: "application/octet-stream"
                val kind = if (type.startsWith("video/")) AssetKind.VIDEO
                else AssetKind.IMAGE
                // Thumbnails are only derived for images. Videos upload with a null thumbnail.
                val thumb = if (kind == AssetKind.IMAGE) Thumbnails.fromEncodedImage(bytes) else null
                PhotosService.upload(
                    api = photosApi(session),
                    masterKeyB64 = session.masterKeyB64,
                    source = UploadSource(bytes, displayName ?: "photo", type, kind),
                    bindings = contentBindings,
                    thumbnail = thumb,
                )
            }
            result.onSuccess {
                _state.update { it.copy(busy = false) }
                // busy is cleared first. refreshLibrary() then raises it again for its own
                // sync.
                refreshLibrary(session)
            }
            result.onFailure { e ->
                _state.update { it.copy(busy = false, error = humanize(e)) }
            }
        }
    }

    suspend fun loadPhotoBytes(photo: DecryptedPhoto): ByteArray? {
        val session = _state.value.session ?: return null
        return runCatching {
            PhotosService.downloadAndDecrypt(
                api = photosApi(session),
                masterKeyB64 = session.masterKeyB64,
                record = photo.record,
                bindings = contentBindings,
            ).bytes
        }.onFailure { e ->
            _state.update { it.copy(error = humanize(e)) }
        }.getOrNull()
    }

    /** Soft delete: item moves to the trash for the chosen retention window. */
    fun deletePhoto(photo: DecryptedPhoto) {
        val session = _state.value.session ?: return
        // The retention window is captured when delete is requested, not when the request runs.
        val days = _state.value.retentionDays
        viewModelScope.launch {
            runCatching {
                photosApi(session).delete(photo.record.photoId, days)
            }.onSuccess { refreshLibrary(session) }
                .onFailure { e -> _state.update { it.copy(error = humanize(e)) } }
        }
    }

    fun restorePhoto(photo: DecryptedPhoto) {
        val session = _state.value.session ?: return
        viewModelScope.launch {
            runCatching {
                photosApi(session).restore(photo.record.photoId)
            }.onSuccess { refreshLibrary(session) }
                .onFailure { e -> _state.update { it.copy(error = humanize(e)) } }
        }
    }

    fun purgePhoto(photo: DecryptedPhoto) {
        val session = _state.value.session ?: return
        viewModelScope.launch {
            runCatching {
                photosApi(session).purge(photo.record.photoId)
            }.onSuccess { refreshLibrary(session) }
                .onFailure { e -> _state.update { it.copy(error = humanize(e)) } }
        }
    }

    fun setRetentionDays(days: Int) {
        val session = _state.value.session ?: return
        retentionStore.save(session.accountId, days)
        // The state shows what the store returns for this account after saving, not the raw
        // argument.
        _state.update { it.copy(retentionDays = retentionStore.load(session.accountId)) }
    }

    fun toggleFavorite(photoId: String) {
        applyOrganization(listOf(photoId)) { photo ->
            OrganizationPatch(favorite = photo.metadata.favorite != true)
        }
    }

    fun toggleArchive(photoId: String) {
        applyOrganization(listOf(photoId)) { photo ->
            OrganizationPatch(archived = photo.metadata.archived != true)
        }
    }

    fun setFilter(filter: LibraryFilter) = _state.update {
        it.copy(filter = filter, selectMode = false, selection = emptySet())
    }

    fun setActiveFolder(folderId: String?) = _state.update {
        it.copy(activeFolderId = folderId, selectMode = false, selection = emptySet())
    }

    fun setSelectMode(enabled: Boolean) = _state.update {
        // Entering select mode keeps the current selection. Leaving it always empties the
        // selection.
        it.copy(selectMode = enabled, selection = if (enabled) it.selection else emptySet())
    }

    fun toggleSelection(photoId: String) = _state.update {
        val next = it.selection.toMutableSet()
        // add() returns false when the id is already present, so a second tap removes it.
        if (!next.add(photoId)) next.remove(photoId)
        it.copy(selection = next)
    }

    /**
     * The batch operations set the flag to true rather than toggling it. They use the selection as
     * it is at call time.
     */
    fun batchFavorite() = applyOrganization(_state.value.selection) {
        OrganizationPatch(favorite = true)
    }

    fun batchArchive() = applyOrganization(_state.value.selection) {
        OrganizationPatch(archived = true)
    }

    fun addSelectionToFolder(folderId: String) = applyOrganization(_state.value.selection) {
        // distinct() keeps a re-add from duplicating the folder. Example: [a] plus a stays [a].
        OrganizationPatch(folderIds = (it.metadata.folderIds.orEmpty() + folderId).distinct())
    }

    fun removeSelectionFromFolder(folderId: String) = applyOrganization(_state.value.selection) {
        OrganizationPatch(folderIds = it.metadata.folderIds.orEmpty().filterNot { id -> id == folderId })
    }

    fun deleteSelection() {
        val session = _state.value.session ?: return
        val selectedIds = _state.value.selection
        // An empty selection is a no-op with no network call.
        if (selectedIds.isEmpty()) return
        viewModelScope.launch { DeleteSelectionJob(selectedIds, this@AppViewModel, session).run() }
    }

    fun createFolder(name: String) {
        val session = _state.value.session ?: return
        if (name.isBlank()) return
        viewModelScope.launch {
            runCatching {
                PhotosService.createFolder(photosApi(session), session.masterKeyB64, name)
            }.onSuccess { refreshLibrary(session) }
                .onFailure { e -> _state.update { it.copy(error = humanize(e)) } }
        }
    }

    fun renameFolder(folderId: String, name: String) {
        val session = _state.value.session ?: return
        // The folder is looked up in the state's folder list. An unknown id, or a blank name, does
        // nothing.
        val folder = _state.value.folders.firstOrNull { it.record.folderId == folderId } ?: return
        if (name.isBlank()) return
        viewModelScope.launch {
            runCatching {
                PhotosService.renameFolder(photosApi(session), session.masterKeyB64, folder, name)
            }.onSuccess { refreshLibrary(session) }
                .onFailure { e -> _state.update { it.copy(error = humanize(e)) } }
        }
    }

    fun deleteFolder(folderId: String) {
        val session = _state.value.session ?: return
        viewModelScope.launch {
            runCatching {
                PhotosService.deleteFolder(photosApi(session), folderId)
            }.onSuccess { refreshLibrary(session) }
                .onFailure { e -> _state.update { it.copy(error = humanize(e)) } }
        }
    }

    private fun applyOrganization(
        photoIds: Collection<String>,
        patch: (DecryptedPhoto) -> OrganizationPatch,
    ) {
        val session = _state.value.session ?: return
        if (photoIds.isEmpty()) return
        viewModelScope.launch {
            runCatching {
                val api = photosApi(session)
                photoIds.forEach { photoId ->
                    val current = library[photoId] ?: return@forEach
                    val updated = PhotosService.updatePhotoOrganization(
                        api = api,
                        masterKeyB64 = session.masterKeyB64,
                        photo = current,
                        patch = patch(current),
                    )
                    // The local map gets the updated photo immediately. Later ids in the same
                    // batch and the following refresh build on it.
                    library[photoId] = updated
                }
            }.onSuccess { refreshLibrary(session) }
                .onFailure { e -> _state.update { it.copy(error = humanize(e)) } }
        }
    }

    /**
     * Only an explicit true counts. A null favorite is not a favorite.
     */
    private fun favoritesOf(photos: List<DecryptedPhoto>): Set<String> =
        photos.filter { it.metadata.favorite == true }.map { it.record.photoId }.toSet()

    fun setupVault(pin: CharArray, onUnlocked: (vaultKeyB64: String) -> Unit) {
        viewModelScope.launch {
            _state.update { it.copy(vaultLoading = true, error = null) }
            runCatching {
                vaultKeyManager.setup(pin)
            }.onSuccess { key ->
                _state.update {
                    it.copy(
                        vaultLoading = false,
                        vaultConfigured = true,
                        vaultItems = vaultStore.list(key),
                    )
                }
                // onUnlocked runs only after the state already lists the vault items for the key.
                onUnlocked(key)
            }.onFailure { e ->
                _state.update { it.copy(vaultLoading = false, error = humanize(e)) }
            }
        }
    }

    /** Unlocks the Photos PIN vault; a rejected PIN surfaces as an error. */
    fun unlockVaultWithPin(pin: CharArray, onUnlocked: (vaultKeyB64: String) -> Unit) {
        viewModelScope.launch {
            _state.update { it.copy(vaultLoading = true, error = null) }
            runCatching {
                vaultKeyManager.unlockWithPin(pin)
            }.onSuccess { key ->
                _state.update {
                    it.copy(
                        vaultLoading = false,
                        vaultItems = vaultStore.list(key),
                        error = null,
                    )
                }
                onUnlocked(key)
            }.onFailure { e ->
                _state.update { it.copy(vaultLoading = false, error = humanize(e)) }
            }
        }
    }

    /** Reports a successful BIOMETRIC unlock of the Photos vault and lists
     *  its items with the unlocked key. */
    fun onVaultUnlockedWithBiometric(vaultKeyB64: String) {
        viewModelScope.launch {
            _state.update {
                it.copy(
                    vaultItems = vaultStore.list(vaultKeyB64),
                    biometricVaultKeyB64 = vaultKeyB64,
                    error = null,
                )
            }
        }
    }

    /** The vault screen has taken the biometric unlock's key. */
    fun onBiometricVaultKeyTaken() {
        _state.update { it.copy(biometricVaultKeyB64 = null) }
    }

    /** Stores an item in the Photos PIN vault under [vaultKeyB64] and
     *  re-lists the vault. */
    fun addVaultItem(
        vaultKeyB64: String,
        name: String,
        mime: String,
        bytes: ByteArray,
    ) {
        viewModelScope.launch {
            _state.update { it.copy(vaultLoading = true, error = null) }
            runCatching {
                vaultStore.add(vaultKeyB64, name, mime, bytes)
            }.onSuccess {
                _state.update {
                    it.copy(
                        vaultLoading = false,
                        vaultItems = vaultStore.list(vaultKeyB64),
                    )
                }
            }.onFailure { e ->
                _state.update { it.copy(vaultLoading = false, error = humanize(e)) }
            }
        }
    }

    /** Reads back one vault item's payload, or null if it can't be read. */
    fun readVaultItem(vaultKeyB64: String, id: String): ByteArray? =
        runCatching { vaultStore.read(vaultKeyB64, id) }.getOrNull()

    // --- Photos-account device pairing ---------------------------------------

    /**
     * Fresh Photos device: authenticate the account (username+password), keep
     * the credentials for [awaitDevicePairing], register THIS device and hand
     * back the pairing offer to show as a QR.
     */
    fun startPairingNewDevice(
        username: String,
        password: CharArray,
        onReady: (NewDevicePairing) -> Unit,
    ) {
        viewModelScope.launch {
            _state.update { it.copy(busy = true, error = null) }
            runCatching {
                val credentials = authRepository.authenticateForPairing(username, password)
                // Credentials are kept as soon as authentication succeeds, even if device
                // registration below fails. A later call overwrites them.
                pairingCredentials = credentials
                startNewDevicePairing(
                    api = devicePairingApi,
                    accessToken = credentials.tokens.accessToken,
                    primitives = devicePairingCrypto,
                    deviceName = "Android Sample Gallery",
                )
            }.onSuccess { pairing ->
                _state.update { it.copy(busy = false) }
                onReady(pairing)
            }.onFailure { e ->
                _state.update { it.copy(busy = false, error = humanize(e)) }
            }
        }
    }

    /**
     * Fresh device: wait for the trusted Photos device to release the account
     * key, store it and open the first session.
     */
    fun awaitDevicePairing(pairing: NewDevicePairing) {
        // Null when startPairingNewDevice() has not authenticated in this ViewModel instance. In
        // that case the wait is not started and an error is shown instead.
        val credentials = pairingCredentials
        if (credentials == null) {
            _state.update {
                it.copy(
                    error = getApplication<Application>()
                        .getString(R.string.error_pairing_session)
                )
            }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(busy = true, error = null) }
            runCatching {
                waitForNewDevicePairing(
                    api = devicePairingApi,
                    accessToken = credentials.tokens.accessToken,
                    pending = pairing,
                    primitives = devicePairingCrypto,
                )
            }.onSuccess { masterKeyB64 ->
                masterKeyVault.store(masterKeyB64)
                // A missing accountId becomes an empty string here.
                val session = Session(
                    accountId = credentials.accountId.orEmpty(),
                    photosBaseUrl = AppConfig.photosBaseUrl,
                    accessToken = credentials.tokens.accessToken,
                    refreshToken = credentials.tokens.refreshToken,
                    masterKeyB64 = masterKeyB64,
                )
                _state.update {
                    it.copy(
                        session = session,
                        busy = false,
                        trash = emptyList(),
                        retentionDays = retentionStore.load(session.accountId),
                    )
                }
                // The explicit session is passed rather than relying on the default argument read
                // from state.
                refreshLibrary(session)
                onSessionOpened(session)
            }.onFailure { e ->
                _state.update { it.copy(busy = false, error = humanize(e)) }
            }
        }
    }

    /**
     * Trusted device: decode the QR offer, then approve it and hand over the
     * account key. [expectedSas] is the value the user confirmed against the
     * fresh device's display BEFORE this call (see [pairingSasFor]).
     */
    fun approveDevicePairingFromOffer(
        offerCode: String,
        expectedSas: String,
        onApproved: () -> Unit,
    ) {
        // Approving needs an open session, because its master key is what gets handed over.
        val session = _state.value.session ?: return
        viewModelScope.launch {
            _state.update { it.copy(busy = true, error = null) }
            runCatching {
                // The same trim() as pairingSasFor(), so the offer that is approved is the one
                // whose SAS the user compared. A code that does not decode fails with
                // pairing_offer_invalid.
                val offer = decodePairingOffer(offerCode.trim())
                    ?: throw DevicePairingException("pairing_offer_invalid")
                approveDevicePairing(
                    api = devicePairingApi,
                    accessToken = session.accessToken,
                    masterKeyB64 = session.masterKeyB64,
                    offer = offer,
                    primitives = devicePairingCrypto,
                    expectedSas = expectedSas,
                )
            }.onSuccess {
                _state.update { it.copy(busy = false) }
                onApproved()
            }.onFailure { e ->
                _state.update { it.copy(busy = false, error = humanize(e)) }
            }
        }
    }

    /** SAS value for a scanned offer code (what the trusted device displays),
     *  or null if the code is not a Photos pairing offer. */
    fun pairingSasFor(offerCode: String): String? =
        decodePairingOffer(offerCode.trim())?.let {
            // Returns null when the code does not decode, so the UI can tell a non-offer apart
            // from a real SAS.
            pairingSasForOffer(it, devicePairingCrypto)
        }

    /** The biometric-lock vault holding this install's account master key. */
    val pairingVault: MasterKeyVault get() = masterKeyVault

    /**
     * The lock screen unlocked the biometric vault. The unlock counts only when
     * no session key is known or the key matches the current session's key;
     * otherwise an error is reported.
     */
    fun onPairingUnlockedWithBiometric(masterKeyB64: String) {
        val sessionKey = _state.value.session?.masterKeyB64
        // With no session open, any unlocked key counts as a match. With a session, only an
        // identical key does, and a mismatch also sets pairingVaultKeyUnlocked to false.
        val matches = sessionKey == null || sessionKey == masterKeyB64
        _state.update {
            it.copy(
                error = if (matches) null
                else getApplication<Application>().getString(R.string.error_generic),
                pairingVaultKeyUnlocked = matches,
            )
        }
    }

    fun consumeError() = _state.update { it.copy(error = null) }

    /** Dismiss the auto-upload error banner and clear its persisted entry. */
    fun consumeAutoUploadError() {
        // The persisted error is cleared only while signed in. The banner is always cleared.
        _state.value.session?.accountId?.let { autoUploadStateStore.setLastError(it, null) }
        _state.update { it.copy(autoUploadError = null) }
    }

    private fun observeAutoUploadWork() = viewModelScope.launch {
        // Mirror the periodic and one-shot work into the state.
        combine(
            workManager.getWorkInfosForUniqueWorkFlow(AutoUploadScheduler.UNIQUE_PERIODIC),
            workManager.getWorkInfosForUniqueWorkFlow(AutoUploadScheduler.UNIQUE_ONESHOT),
        ) { periodic, oneShot ->
            AutoUploadWorkMerger().merge(periodic, oneShot)
        }.collect(AutoUploadWorkCollector(this@AppViewModel))
    }

    internal fun progressPercent(uploaded: Int, total: Int): Int =
        if (total <= 0) 0 else (uploaded * 100 / total).coerceIn(0, 100)

    fun setAutoUploadEnabled(enabled: Boolean) {
        updateAutoUploadSettings(autoUploadSettings.copy(enabled = enabled))
        // When disabling, the in-memory session adopts the policy's active refresh token before
        // onEnabledChanged() runs. That keeps the session and the policy on the same token.
        if (!enabled) adoptActiveRefreshToken()
        autoUploadCredentialPolicy.onEnabledChanged(_state.value.session, enabled)
        if (enabled) {
            // Enabling recounts the pending queue. Disabling cancels the scheduled work rather
            // than just leaving it idle.
            refreshAutoUploadQueue(_state.value.session?.accountId)
        } else {
            AutoUploadScheduler.cancel(getApplication())
        }
    }

    /** Puts the currently-active refresh token into the in-memory Session
     *  when it differs from the one the Session holds. */
    private fun adoptActiveRefreshToken() {
        val session = _state.value.session ?: return
        val active = autoUploadCredentialPolicy.activeRefreshToken(session) ?: return
        if (active != session.refreshToken) {
            _state.update { it.copy(session = session.withRefreshToken(active)) }
        }
    }

    fun setAutoUploadWifiOnly(wifiOnly: Boolean) {
        updateAutoUploadSettings(autoUploadSettings.copy(wifiOnly = wifiOnly))
    }

    fun setAutoUploadChargingOnly(chargingOnly: Boolean) {
        updateAutoUploadSettings(autoUploadSettings.copy(chargingOnly = chargingOnly))
    }

    private fun updateAutoUploadSettings(settings: AutoUploadSettings) {
        autoUploadSettings = settings
        autoUploadSettingsStore.save(settings)
        _state.update {
            it.copy(
                autoUploadEnabled = settings.enabled,
                autoUploadWifiOnly = settings.wifiOnly,
                autoUploadChargingOnly = settings.chargingOnly,
            )
        }
        // Settings are always saved. Work is rescheduled only while auto-upload is enabled, so
        // changing Wi-Fi or charging options while it is off only takes effect on the next enable.
        if (settings.enabled) {
            AutoUploadScheduler.sync(getApplication(), settings)
        }
    }

    fun runAutoUploadNow() {
        // The policy is told about the current session before the one-shot work is queued.
        autoUploadCredentialPolicy.onSessionOpened(_state.value.session, autoUploadSettings)
        AutoUploadScheduler.runNow(getApplication(), autoUploadSettings)
    }

    fun cancelAutoUpload() {
        // Only the one-shot run is cancelled. Periodic work stays scheduled.
        AutoUploadScheduler.cancelOneShot(getApplication())
        _state.update {
            it.copy(
                autoUploadRunning = false,
                autoUploadProgress = 0,
            )
        }
    }

    internal fun refreshAutoUploadQueue(accountId: String?) {
        if (accountId == null) return
        viewModelScope.launch {
            // Disk I/O — never on the main dispatcher.
            val pending = withContext(Dispatchers.IO) {
                // Counts only the given account's queue.
                AutoUploadPendingCount(this@AppViewModel, accountId).run()
            }
            _state.update { it.copy(autoUploadPending = pending) }
        }
    }

    private fun onSessionOpened(session: Session) {
        autoUploadCredentialPolicy.onSessionOpened(session, autoUploadSettings)
        if (autoUploadSettings.enabled) AutoUploadScheduler.sync(getApplication(), autoUploadSettings)
        refreshAutoUploadQueue(session.accountId)
    }

    private fun clearAutoUploadState(accountId: String?) {
        // A null accountId skips the per-account store clear, but the policy logout and the work
        // cancellation still run.
        if (accountId != null) autoUploadStateStore.clear(accountId)
        autoUploadCredentialPolicy.onLogout()
        AutoUploadScheduler.cancel(getApplication())
        _state.update {
            it.copy(
                autoUploadRunning = false,
                autoUploadProgress = 0,
                autoUploadPending = 0,
                autoUploadError = null,
            )
        }
    }

    /** Photos vault operations, exposed for the vault screen wiring. */
    val vaultKeys: VaultKeyManager get() = vaultKeyManager

    /**
     * Every auth flow shares this wrapper. A failure also sets recoveryRequired from
     * requiresRecovery(), which is how login can route to the recovery screen.
     */
    private fun launchAuth(block: suspend () -> Unit) {
        viewModelScope.launch {
            _state.update { it.copy(busy = true, error = null) }
            runCatching { block() }
                .onFailure { e ->
                    _state.update {
                        it.copy(
                            busy = false,
                            error = humanize(e),
                            recoveryRequired = requiresRecovery(e),
                        )
                    }
                }
                .onSuccess { _state.update { it.copy(busy = false) } }
        }
    }

    internal fun humanize(error: Throwable): String {
        val app = getApplication<Application>()
        // The rejected-PIN message is shown as it stands, bypassing the resource mapping. Without
        // a message it falls back to the generic error.
        if (error is VaultPinRejected) {
            return error.message ?: app.getString(R.string.error_generic)
        }
        val message = humanizeRes(error)
        // Resources with format args go through the vararg getString. The others use the plain
        // lookup.
        return if (message.args.isEmpty()) {
            app.getString(message.resId)
        } else {
            app.getString(message.resId, *message.args.toTypedArray())
        }
    }
}

/**
 * Maps a failure to a *resource* message. Keeping this as pure language
 * resolution — no `Context` — means there's one code path for the wording.
 */
fun humanizeRes(error: Throwable): ErrorMessage = when (error) {
    // Failures that need re-enrollment/re-pairing.
    is RecoveryRequired,
    is FfiException.Envelope,
    is FfiException.InvalidKey ->
        ErrorMessage(R.string.error_recovery_required)
    is RecoveryFailed -> ErrorMessage(R.string.error_recovery_failed)
    is AuthenticationFailed -> ErrorMessage(R.string.error_authentication_failed)
    // Pairing: a structured code → specific cause; any other code gets the
    // generic line.
    is DevicePairingException -> when (error.code) {
        SAS_REQUIRED -> ErrorMessage(R.string.error_pairing_sas_required)
        PAIRING_CONSUMED -> ErrorMessage(R.string.error_pairing_consumed)
        PAIRING_EXPIRED -> ErrorMessage(R.string.error_pairing_expired)
        SAS_MISMATCH -> ErrorMessage(R.string.error_pairing_sas_mismatch)
        else -> ErrorMessage(R.string.error_generic)
    }
    // A protocol violation: the client heard from the server and the
    // bytes were wrong.
    is FfiException.Protocol -> ErrorMessage(R.string.error_auth_protocol)
    // Message-layer corruption gets the same copy as a protocol violation.
    is FfiException.InvalidMessage -> ErrorMessage(R.string.error_auth_protocol)
    // An engine-side internal/invariant fault.
    is InternalException -> ErrorMessage(R.string.error_auth_unavailable)
    is SerializationException -> ErrorMessage(R.string.error_unexpected_response)
    // PIN vault failures.
    is VaultKeyInvalidated -> ErrorMessage(R.string.error_vault_key_invalidated)
    is VaultPinRejected -> ErrorMessage(R.string.error_generic)
    is VaultWrongPin -> ErrorMessage(R.string.error_vault_wrong_pin)
    // Remaining lockout in whole seconds, rounded up by one.
    is VaultLockedOut ->
        ErrorMessage(R.string.error_vault_locked_out, listOf((error.remainingMs / 1000 + 1).toInt()))
    is VaultKeySealUnavailable -> ErrorMessage(R.string.error_vault_seal_unavailable)
    // Mapped off the HTTP status each error carries.
    is HttpError -> ErrorMessage(httpMessageRes(error.status))
    // The Photos API errors carry the same typed `status` as `HttpError`,
    // so they map identically.
    is PhotosApiException -> ErrorMessage(httpMessageRes(error.status))
    // Network/transport failures.
    is UnknownHostException,
    is ConnectException,
    is SocketTimeoutException,
    is IOException,
    -> ErrorMessage(R.string.error_network)
    // A file whose content could not be read is reported by its reason
    // string; anything else gets the generic line.
    else -> when (error.message) {
        "unreadable_uri" -> ErrorMessage(R.string.error_unreadable_uri)
        else -> ErrorMessage(R.string.error_generic)
    }
}

/** One message for each HTTP status class. */
private fun httpMessageRes(status: Int): Int =
    when (status) {
        // Both HttpError and PhotosApiException resolve through this table, so changing a branch
        // changes the wording for both. Only 401, 403, 404 and 429 get their own line, and
        // 500..599 share one. Every other status falls to the generic message, so 400 gets
        // error_generic and 503 gets error_server.
        401 -> R.string.error_unauthorized
        // Under HTTP, 401 means the credentials were missing or rejected, while 403 means the
        // request was understood but refused. That is why they keep separate wording.
        403 -> R.string.error_forbidden
        // None of these exact values fall inside 500..599, so the branch order here does not
        // change any result.
        404 -> R.string.error_not_found
        // 429 is HTTP "Too Many Requests". It is unrelated to VaultLockedOut, which reports its
        // own remaining time in seconds.
        429 -> R.string.error_rate_limited
        in 500..599 -> R.string.error_server
        else -> R.string.error_generic
    }

/** Whether the failure means re-enrollment/re-pairing is required. */
fun requiresRecovery(error: Throwable): Boolean =
    error is RecoveryRequired || error is FfiException.Envelope || error is FfiException.InvalidKey
