package cloud.bradalin.photos.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.OpenableColumns
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.FolderOff
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import cloud.bradalin.photos.R
import cloud.bradalin.photos.photos.DecryptedFolder
import cloud.bradalin.photos.photos.DecryptedPhoto

private val Labels = ComposableSingletonsLibraryScreen

/**
 * The signed-in screen: a top bar (pair another device, biometric verify, refresh, a menu with the
 * auto-upload settings and logout) over three tabs: Photos, Trash and Vault.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryScreen(
    state: PhotosUiState,
    viewModel: AppViewModel,
    onOpenPhoto: (DecryptedPhoto) -> Unit,
    onRequestBiometricUnlock: () -> Unit,
    onRequestPairingBiometricUnlock: () -> Unit,
) {
    var tab by rememberSaveable { mutableIntStateOf(0) }
    var showPairSource by remember { mutableStateOf(false) }
    var showAutoUpload by remember { mutableStateOf(false) }
    var menuOpen by remember { mutableStateOf(false) }
    // The vault key lives only as long as this screen; the vault's lock button drops it.
    var vaultKeyB64 by remember { mutableStateOf<String?>(null) }
    state.biometricVaultKeyB64?.let { key ->
        LaunchedEffect(key) {
            vaultKeyB64 = key
            viewModel.onBiometricVaultKeyTaken()
        }
    }
    val context = LocalContext.current
    // The picked document goes to importPhoto with its display name; the view model reads it.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            val name = context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
            viewModel.importPhoto(uri, name, null)
        }
    }

    if (showPairSource) {
        PairSourceScreen(
            busy = state.busy,
            error = state.error,
            onApprove = remember(viewModel) { ApprovePairingAction(viewModel) },
            onPreviewSas = remember(viewModel) { PairingSasFunction(viewModel) },
            onErrorShown = remember(viewModel) { DismissErrorAction(viewModel) },
            onCancel = { showPairSource = false },
        )
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = Labels.appNameTitle,
                actions = {
                    IconButton(onClick = { showPairSource = true }, content = Labels.pairDeviceIcon)
                    // Offered only where this device's master-key vault holds a key; on once the prompt has opened it.
                    if (viewModel.pairingVault.holdsKey()) {
                        IconToggleButton(
                            checked = state.pairingVaultKeyUnlocked,
                            onCheckedChange = { onRequestPairingBiometricUnlock() },
                            content = Labels.biometricVerifyIcon,
                        )
                    }
                    IconButton(onClick = remember(viewModel) { RefreshLibraryAction(viewModel) }, content = Labels.refreshIcon)
                    Box {
                        IconButton(onClick = { menuOpen = true }, content = Labels.moreMenuIcon)
                        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                            DropdownMenuItem(
                                text = Labels.autoUploadSettingsText,
                                leadingIcon = Labels.autoUploadSettingsIcon,
                                onClick = {
                                    menuOpen = false
                                    showAutoUpload = true
                                },
                            )
                            DropdownMenuItem(
                                text = Labels.logoutText,
                                onClick = {
                                    menuOpen = false
                                    viewModel.logout()
                                },
                            )
                        }
                    }
                },
            )
        },
        bottomBar = {
            NavigationBar {
                NavigationBarItem(selected = tab == 0, onClick = { tab = 0 }, icon = Labels.photosTabIcon, label = Labels.photosTabLabel)
                NavigationBarItem(selected = tab == 1, onClick = { tab = 1 }, icon = Labels.trashTabIcon, label = Labels.trashTabLabel)
                NavigationBarItem(selected = tab == 2, onClick = { tab = 2 }, icon = Labels.vaultTabIcon, label = Labels.vaultTabLabel)
            }
        },
        floatingActionButton = {
            if (tab == 0) {
                FloatingActionButton(onClick = { importLauncher.launch(arrayOf("image/*", "video/*")) }, content = Labels.importFabIcon)
            }
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            val error = state.error
            if (error != null) {
                ErrorBanner(
                    message = error,
                    onDismiss = remember(viewModel) { ConsumeErrorAction(viewModel) },
                    modifier = Modifier.padding(horizontal = Spacing.lg, vertical = Spacing.sm),
                )
            }
            when (tab) {
                0 -> PhotosTab(state, viewModel, onOpenPhoto)
                1 -> TrashTab(state, viewModel)
                else -> VaultScreen(
                    viewModel = viewModel,
                    vaultKeyB64 = vaultKeyB64,
                    onVaultKeyChanged = { vaultKeyB64 = it },
                    onRequestBiometricUnlock = onRequestBiometricUnlock,
                )
            }
        }
    }

    if (showAutoUpload) {
        AutoUploadSettingsDialog(state, viewModel, onDismiss = { showAutoUpload = false })
    }
}

/** Filters, folders, select mode with its batch actions, and the photo grid. */
@Composable
private fun PhotosTab(state: PhotosUiState, viewModel: AppViewModel, onOpenPhoto: (DecryptedPhoto) -> Unit) {
    var folderDialog by remember { mutableStateOf<FolderDialog?>(null) }
    var showFolderPick by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    val activeFolder = state.folders.firstOrNull { it.record.folderId == state.activeFolderId }

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = Spacing.lg),
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
        ) {
            FilterChip(state.filter == LibraryFilter.ALL, { viewModel.setFilter(LibraryFilter.ALL) }, Labels.filterAllLabel)
            FilterChip(state.filter == LibraryFilter.FAVORITES, { viewModel.setFilter(LibraryFilter.FAVORITES) }, Labels.filterFavoritesLabel)
            FilterChip(state.filter == LibraryFilter.ARCHIVE, { viewModel.setFilter(LibraryFilter.ARCHIVE) }, Labels.filterArchiveLabel)
        }
        // Folders: tapping one filters by it, tapping it again clears the folder filter.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = Spacing.lg),
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            state.folders.forEach { folder ->
                val active = folder.record.folderId == state.activeFolderId
                FilterChip(
                    selected = active,
                    onClick = { viewModel.setActiveFolder(if (active) null else folder.record.folderId) },
                    label = { Text(folder.name) },
                )
            }
            if (activeFolder != null) {
                TextButton(onClick = { folderDialog = FolderDialog.Rename(activeFolder) }) {
                    Text(stringResource(R.string.folder_rename))
                }
                IconButton(onClick = { viewModel.deleteFolder(activeFolder.record.folderId) }, content = Labels.deleteFolderIcon)
            }
            AssistChip(onClick = { folderDialog = FolderDialog.New }, label = Labels.newFolderChipLabel, leadingIcon = Labels.newFolderChipIcon)
        }
        // Select mode: batch favorite, archive, add to / remove from folder, delete. The actions get a
        // row of their own, so that all of them stay on a narrow phone.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = Spacing.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (state.selectMode) {
                Text(stringResource(R.string.library_selected_count, state.selection.size), Modifier.weight(1f))
                TextButton(onClick = { viewModel.setSelectMode(false) }, content = Labels.cancelSelectionText)
            } else {
                TextButton(onClick = { viewModel.setSelectMode(true) }, content = Labels.selectText)
            }
        }
        if (state.selectMode) {
            Row(Modifier.fillMaxWidth().padding(horizontal = Spacing.lg)) {
                IconButton(onClick = { viewModel.batchFavorite() }, content = Labels.batchFavoriteIcon)
                IconButton(onClick = { viewModel.batchArchive() }, content = Labels.batchArchiveIcon)
                IconButton(onClick = { showFolderPick = true }, content = Labels.addToFolderIcon)
                if (activeFolder != null) {
                    IconButton(onClick = { viewModel.removeSelectionFromFolder(activeFolder.record.folderId) }) {
                        Icon(Icons.Filled.FolderOff, contentDescription = stringResource(R.string.folder_remove))
                    }
                }
                IconButton(onClick = { confirmDelete = true }, enabled = state.selection.isNotEmpty(), content = Labels.batchDeleteIcon)
            }
        }

        val items = visiblePhotos(state)
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when {
                state.libraryLoading && state.photos.isEmpty() -> LoadingIndicator(Modifier.align(Alignment.Center))
                state.photos.isEmpty() -> EmptyState(stringResource(R.string.library_empty))
                items.isEmpty() && activeFolder != null -> EmptyState(stringResource(R.string.library_empty_folder))
                items.isEmpty() -> EmptyState(stringResource(R.string.library_empty_filter))
                else -> {
                    val gridItem = PhotoGridItem(items, state, viewModel, onOpenPhoto)
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(112.dp),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(Spacing.sm),
                    ) {
                        items(
                            count = items.size,
                            key = PhotosItemKey({ (it as DecryptedPhoto).record.photoId }, items),
                            contentType = PhotosItemContentType(PhotosNullContentType, items),
                        ) { index -> gridItem(this, index) }
                    }
                }
            }
        }
    }

    when (val dialog = folderDialog) {
        null -> Unit
        FolderDialog.New -> FolderNameDialog(
            title = Labels.newFolderTitle,
            confirm = Labels.createFolderText,
            initial = "",
            onConfirm = { viewModel.createFolder(it) },
            onDismiss = { folderDialog = null },
        )
        is FolderDialog.Rename -> FolderNameDialog(
            title = { Text(stringResource(R.string.folder_rename)) },
            confirm = { Text(stringResource(R.string.folder_rename)) },
            initial = dialog.folder.name,
            onConfirm = { viewModel.renameFolder(dialog.folder.record.folderId, it) },
            onDismiss = { folderDialog = null },
        )
    }

    if (showFolderPick) {
        AlertDialog(
            onDismissRequest = { showFolderPick = false },
            title = Labels.folderPickTitle,
            text = {
                Column {
                    if (state.folders.isEmpty()) Text(stringResource(R.string.folder_empty))
                    state.folders.forEach { folder ->
                        TextButton(onClick = {
                            viewModel.addSelectionToFolder(folder.record.folderId)
                            showFolderPick = false
                        }) { Text(folder.name) }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showFolderPick = false }, content = Labels.folderPickCancelText) },
        )
    }

    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            text = { Text(stringResource(R.string.library_delete_confirm)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmDelete = false
                        viewModel.deleteSelection()
                    },
                    content = actionOkText,
                )
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }, content = Labels.dialogCancelText) },
        )
    }
}

/** Which folder-name dialog is open. */
private sealed interface FolderDialog {
    data object New : FolderDialog
    data class Rename(val folder: DecryptedFolder) : FolderDialog
}

@Composable
private fun FolderNameDialog(
    title: @Composable () -> Unit,
    confirm: @Composable RowScope.() -> Unit,
    initial: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    var name by remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = title,
        text = {
            OutlinedTextField(value = name, onValueChange = { name = it }, label = Labels.folderNameLabel, singleLine = true)
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm(name.trim())
                    onDismiss()
                },
                enabled = name.isNotBlank(),
                content = confirm,
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = Labels.dialogCancelText) },
    )
}

/**
 * The photos the grid shows: the active folder's, then the filter: All and Favorites leave out
 * archived photos, Archive shows only them.
 */
private fun visiblePhotos(state: PhotosUiState): List<DecryptedPhoto> =
    state.photos
        .filter { photo -> state.activeFolderId == null || state.activeFolderId in photo.metadata.folderIds.orEmpty() }
        .filter { photo ->
            val archived = photo.metadata.archived == true
            when (state.filter) {
                LibraryFilter.ALL -> !archived
                LibraryFilter.FAVORITES -> !archived && photo.record.photoId in state.favorites
                LibraryFilter.ARCHIVE -> archived
            }
        }

/**
 * One square of the grid: the thumbnail (or the file name when there is none), a selection frame
 * in select mode, and the favorite and archive toggles.
 */
@Composable
internal fun PhotoCell(
    photo: DecryptedPhoto,
    favorite: Boolean,
    archived: Boolean,
    selectMode: Boolean,
    selected: Boolean,
    onTap: () -> Unit,
    onToggleFavorite: () -> Unit,
    onToggleArchive: () -> Unit,
) {
    val thumb = remember(photo.thumbnail?.bytes) { photo.thumbnail?.bytes?.toImageBitmap() }
    Surface(
        modifier = Modifier.padding(Spacing.sm / 2).aspectRatio(1f),
        shape = RoundedCornerShape(Radius.sm),
        color = MaterialTheme.colorScheme.surfaceVariant,
        border = if (selectMode && selected) BorderStroke(3.dp, MaterialTheme.colorScheme.primary) else null,
    ) {
        Box(Modifier.fillMaxSize().clickable(onClickLabel = stringResource(R.string.photo_open), onClick = onTap)) {
            if (thumb != null) {
                Image(thumb, photo.metadata.filename, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                Text(
                    photo.metadata.filename,
                    modifier = Modifier.align(Alignment.Center).padding(Spacing.sm),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            if (!selectMode) {
                Row(Modifier.align(Alignment.BottomEnd)) {
                    IconButton(onClick = onToggleFavorite) {
                        Icon(
                            if (favorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                            contentDescription = stringResource(R.string.photo_favorite),
                        )
                    }
                    IconButton(onClick = onToggleArchive) {
                        Icon(
                            if (archived) Icons.Filled.Unarchive else Icons.Filled.Archive,
                            contentDescription = stringResource(if (archived) R.string.library_unarchive else R.string.library_archive),
                        )
                    }
                }
            }
        }
    }
}

/** The trash list with restore and delete forever (confirmed first), and the retention days. */
@Composable
private fun TrashTab(state: PhotosUiState, viewModel: AppViewModel) {
    val pendingPurge = remember { mutableStateOf<DecryptedPhoto?>(null) }
    // Reset to the stored value whenever it changes; a non-number is kept on screen but not saved.
    var daysText by remember(state.retentionDays) { mutableStateOf(state.retentionDays.toString()) }
    Column(Modifier.fillMaxSize().padding(horizontal = Spacing.lg)) {
        OutlinedTextField(
            value = daysText,
            onValueChange = { text ->
                daysText = text.filter(Char::isDigit)
                daysText.toIntOrNull()?.let(viewModel::setRetentionDays)
            },
            label = { Text(stringResource(R.string.trash_retention)) },
            supportingText = { Text(stringResource(R.string.trash_retention_hint)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth(),
        )
        if (state.trash.isEmpty()) {
            EmptyState(stringResource(R.string.trash_empty))
        } else {
            val row = TrashPhotoItem(state.trash, viewModel, pendingPurge)
            LazyColumn(Modifier.fillMaxSize()) {
                items(
                    count = state.trash.size,
                    key = TrashItemKey({ (it as DecryptedPhoto).record.photoId }, state.trash),
                    contentType = TrashItemContentType(TrashNullContentType, state.trash),
                ) { index -> row.Render(this, index) }
            }
        }
    }
    pendingPurge.value?.let { photo ->
        AlertDialog(
            onDismissRequest = { pendingPurge.value = null },
            title = Labels.purgeTitle,
            text = { Text(stringResource(R.string.trash_purge_message)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingPurge.value = null
                        viewModel.purgePhoto(photo)
                    },
                    content = Labels.purgeConfirmText,
                )
            },
            dismissButton = { TextButton(onClick = { pendingPurge.value = null }, content = Labels.purgeCancelText) },
        )
    }
}

/** Auto-upload settings: enable, Wi-Fi only, charging only, run now, progress with cancel, last error. */
@Composable
private fun AutoUploadSettingsDialog(state: PhotosUiState, viewModel: AppViewModel, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val permissionDenied = remember { mutableStateOf(false) }
    // Enabling goes on only when every media permission asked for is granted.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted.values.all { it }) {
            permissionDenied.value = false
            viewModel.setAutoUploadEnabled(true)
        } else {
            permissionDenied.value = true
        }
    }
    val onEnable = remember(viewModel, permissionLauncher) {
        AutoUploadToggleHandler(viewModel::setAutoUploadEnabled, permissionLauncher, permissionDenied, context)
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = Labels.autoUploadTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                SwitchRow(stringResource(R.string.autoupload_enable), state.autoUploadEnabled, onEnable)
                if (permissionDenied.value) {
                    Text(stringResource(R.string.autoupload_permission_needed), color = MaterialTheme.colorScheme.error)
                }
                SwitchRow(stringResource(R.string.autoupload_wifi_only), state.autoUploadWifiOnly, viewModel::setAutoUploadWifiOnly)
                SwitchRow(stringResource(R.string.autoupload_charging_only), state.autoUploadChargingOnly, viewModel::setAutoUploadChargingOnly)
                if (state.autoUploadPending > 0) {
                    Text("${stringResource(R.string.autoupload_queued)}: ${state.autoUploadPending}")
                }
                if (state.autoUploadRunning) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text("${stringResource(R.string.autoupload_in_progress)} ${state.autoUploadProgress}%")
                            LinearProgressIndicator(progress = { state.autoUploadProgress / 100f }, modifier = Modifier.fillMaxWidth())
                        }
                        IconButton(onClick = remember(viewModel) { CancelAutoUploadAction(viewModel) }, content = Labels.cancelAutoUploadIcon)
                    }
                }
                val lastError = state.autoUploadError
                if (lastError != null) {
                    ErrorBanner(
                        message = "${stringResource(R.string.autoupload_error)}: $lastError",
                        onDismiss = viewModel::consumeAutoUploadError,
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = Labels.closeText) },
        dismissButton = { TextButton(onClick = { viewModel.runAutoUploadNow() }, enabled = state.autoUploadEnabled, content = Labels.autoUploadRunNowText) },
    )
}

/** A label with a switch; the whole row toggles. */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

/**
 * The auto-upload switch: turning it on first asks for the media permissions that are not yet
 * granted (the launcher's result then enables it, or marks [permissionDenied]); turning it off,
 * or on with every permission granted, goes straight to [onToggleEnabled].
 */
internal fun autoUploadSettingsDialogOnEnableSwitch(
    onToggleEnabled: (Boolean) -> Unit,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    permissionDenied: MutableState<Boolean>,
    context: Context,
    enabled: Boolean,
) {
    val permissions =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    val missing = permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
    if (enabled && missing.isNotEmpty()) {
        permissionLauncher.launch(missing.toTypedArray())
    } else {
        permissionDenied.value = false
        onToggleEnabled(enabled)
    }
}
