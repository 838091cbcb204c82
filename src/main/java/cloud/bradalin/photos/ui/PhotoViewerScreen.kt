/*
 * Shows one photo full screen from a photo ID, while the caller supplies the loading and deleting.
 * The byte and loaded flags are keyed on that ID, so a new photo starts blank and triggers a fresh
 * load. The bitmap is derived from the bytes, and the three flags together decide between image,
 * spinner or nothing. Close and delete are reported only through the callbacks, and delete first
 * passes through a local confirmation flag.
 */
package cloud.bradalin.photos.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import cloud.bradalin.photos.photos.DecryptedPhoto

/**
 * Full-screen view of one photo: its bytes are downloaded and decrypted through [loadBytes]
 * (null on failure, while the view model reports the error), with close and delete; delete asks
 * for confirmation before reporting [onDelete].
 */
@Composable
fun PhotoViewerScreen(
    photo: DecryptedPhoto,
    loadBytes: suspend (DecryptedPhoto) -> ByteArray?,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    val labels = ComposableSingletonsPhotoViewerScreen
    // Keyed on the photo ID so a different photo starts at null instead of briefly showing the
    // previous image.
    var bytes by remember(photo.record.photoId) { mutableStateOf<ByteArray?>(null) }
    var loaded by remember(photo.record.photoId) { mutableStateOf(false) }
    // Not keyed, so an open confirmation stays open if the photo changes underneath it.
    var confirmDelete by remember { mutableStateOf(false) }
    // The effect restarts, cancelling any earlier load, when the ID changes. Loaded is set even
    // when the result is null, which stops the spinner after a failed load.
    LaunchedEffect(photo.record.photoId) {
        bytes = loadBytes(photo)
        loaded = true
    }
    // Decoding reruns only when the byte array reference changes, not on every recomposition.
    val bitmap = remember(bytes) { bytes?.toImageBitmap() }

    // Turning off the platform default width lets the dialog fill the whole screen.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize().padding(Spacing.lg)) {
                Text(photo.metadata.filename, style = MaterialTheme.typography.titleMedium)
                // The weight gives the image all the height left between the title and the button
                // row.
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // If loaded is true but the bitmap is null, as after a failed load, neither
                    // branch matches and the box stays empty.
                    when {
                        bitmap != null -> Image(
                            bitmap = bitmap,
                            contentDescription = photo.metadata.filename,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Fit,
                        )
                        !loaded -> LoadingIndicator()
                    }
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    TextButton(onClick = onDismiss, content = labels.viewerCloseLambda)
                    TextButton(onClick = { confirmDelete = true }, content = labels.viewerDeleteLambda)
                }
            }
        }
        // The prompt is drawn inside the dialog content so it appears above the viewer.
        if (confirmDelete) {
            // The flag is cleared before onDelete runs, so the prompt closes even if the viewer
            // stays on screen.
            AlertDialog(
                onDismissRequest = { confirmDelete = false },
                title = labels.viewerDeleteTitleLambda,
                text = labels.viewerDeleteMessageLambda,
                confirmButton = {
                    TextButton(
                        onClick = {
                            confirmDelete = false
                            onDelete()
                        },
                        content = labels.viewerDeleteConfirmLambda,
                    )
                },
                dismissButton = { TextButton(onClick = { confirmDelete = false }, content = labels.viewerDeleteCancelLambda) },
            )
        }
    }
}
