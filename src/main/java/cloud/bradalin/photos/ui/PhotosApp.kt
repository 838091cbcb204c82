/*
 * Chooses the app's top-level screen from the view model's state and shows an open photo on top of
 * it. The `when` gives a pending recovery phrase first priority. With no session, it shows either
 * pairing or unlock, depending on a local flag. Otherwise it shows the library. The open photo
 * lives only in local state, and an effect keeps it matched to the library list.
 */
package cloud.bradalin.photos.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cloud.bradalin.photos.photos.DecryptedPhoto

@Composable
fun PhotosApp(
    viewModel: AppViewModel,
    onRequestBiometricUnlock: () -> Unit,
    onRequestPairingBiometricUnlock: () -> Unit = {},
) {
    val state by viewModel.state.collectAsState()
    // Kept in `remember` rather than the view model, so only this composable knows which photo is
    // open.
    var viewer by remember { mutableStateOf<DecryptedPhoto?>(null) }
    var showPairing by remember { mutableStateOf(false) }
    val viewerPhotoId = viewer?.record?.photoId
    // Keep the open photo in sync with the current library list.
    LaunchedEffect(state.photos, viewerPhotoId) {
        // The effect reruns whenever the list or the open id changes. With nothing open it stops
        // here.
        val id = viewerPhotoId ?: return@LaunchedEffect
        val refreshed = state.photos.firstOrNull { it.record.photoId == id }
        // The photo's id is no longer in the list, for example after a delete, so the viewer
        // closes.
        if (refreshed == null) {
            viewer = null
        } else if (refreshed !== viewer) {
            // Reference inequality means the list holds a different instance for the same id, so
            // the viewer swaps in that newer object.
            viewer = refreshed
        }
    }
    Box(Modifier.fillMaxSize()) {
        val recoveryPhrase = state.recoveryPhrase
        when {
            recoveryPhrase != null ->
                RecoveryPhraseScreen(recoveryPhrase, viewModel::confirmRecoveryPhraseSaved)

            // Pairing is reachable only while signed out. Once a session appears, this branch is
            // skipped even if the flag is still true.
            state.session == null && showPairing ->
                PairNewDeviceScreen(
                    busy = state.busy,
                    error = state.error,
                    onStart = viewModel::startPairingNewDevice,
                    onAwait = viewModel::awaitDevicePairing,
                    onErrorShown = viewModel::consumeError,
                    onCancel = { showPairing = false },
                )

            state.session == null -> UnlockScreen(
                busy = state.busy,
                error = state.error,
                recoveryRequired = state.recoveryRequired,
                onLogin = viewModel::login,
                onRegister = viewModel::register,
                onRecover = viewModel::recover,
                onPairNewDevice = { showPairing = true },
                onDismissError = viewModel::consumeError,
            )

            else -> LibraryScreen(
                state = state,
                viewModel = viewModel,
                onOpenPhoto = { viewer = it },
                onRequestBiometricUnlock = onRequestBiometricUnlock,
                onRequestPairingBiometricUnlock = onRequestPairingBiometricUnlock,
            )
        }
        // Drawn inside the Box after the screen, so the indicator sits over whichever screen is
        // showing.
        if (state.busy) {
            LoadingIndicator(Modifier.align(Alignment.TopCenter).padding(Spacing.lg))
        }
    }
    // Composed after the Box, so it covers every screen. Delete closes it at once instead of
    // waiting for the effect.
    viewer?.let { photo ->
        PhotoViewerScreen(
            photo = photo,
            loadBytes = viewModel::loadPhotoBytes,
            onDelete = {
                viewModel.deletePhoto(photo)
                viewer = null
            },
            onDismiss = { viewer = null },
        )
    }
}
