package cloud.bradalin.photos.ui

import cloud.bradalin.photos.photos.DecryptedFolder
import cloud.bradalin.photos.photos.DecryptedPhoto
import cloud.bradalin.photos.session.Session
import cloud.bradalin.photos.storage.RetentionStore
import cloud.bradalin.photos.vault.VaultItemMetadata

/**
 * Snapshot of the photos screen; every field is a val, so change it with copy(), which carries
 * over all fields not named. The defaults describe the state before sign-in: no session, empty
 * lists, no folder filter, nothing selected, no error, and automatic uploads off but limited to
 * Wi-Fi once turned on. favorites and selection are sets, so duplicate entries collapse.
 */
data class PhotosUiState(
    val busy: Boolean = false,
    /**
     * True while the server library is being loaded, so the gallery can show a loading state
     * instead of an empty library.
     */
    val libraryLoading: Boolean = false,
    /**
     * True while the Vault is being loaded; mirrors [libraryLoading].
     */
    val vaultLoading: Boolean = false,
    val session: Session? = null,
    /**
     * The user's active (not-deleted) photos, decrypted. Trashed items are kept in [trash].
     */
    val photos: List<DecryptedPhoto> = emptyList(),
    /**
     * The user's Trash: soft-deleted photos, decrypted. Kept apart from [photos].
     */
    val trash: List<DecryptedPhoto> = emptyList(),
    // Device-local favorite flags.
    val favorites: Set<String> = emptySet(),
    /**
     * Decrypted user folders.
     */
    val folders: List<DecryptedFolder> = emptyList(),
    /**
     * Folder the library is filtered by. Null = no folder filter.
     */
    val activeFolderId: String? = null,
    val filter: LibraryFilter = LibraryFilter.ALL,
    val selectMode: Boolean = false,
    val selection: Set<String> = emptySet(),
    val retentionDays: Int = RetentionStore.DEFAULT_DAYS,
    val vaultConfigured: Boolean = false,
    // Vault metadata only.
    val vaultItems: List<VaultItemMetadata> = emptyList(),
    // A vault key from a biometric unlock, until the vault screen takes it.
    val biometricVaultKeyB64: String? = null,
    val error: String? = null,
    // Recovery phrase to show to the user.
    val recoveryPhrase: String? = null,
    val recoveryRequired: Boolean = false,
    // Pairing Vault-key unlock state.
    val pairingVaultKeyUnlocked: Boolean = false,
    // Automatic uploads are off until the user turns them on.
    val autoUploadEnabled: Boolean = false,
    val autoUploadWifiOnly: Boolean = true,
    val autoUploadChargingOnly: Boolean = false,
    val autoUploadRunning: Boolean = false,
    val autoUploadProgress: Int = 0,
    val autoUploadPending: Int = 0,
    val autoUploadError: String? = null,
)
