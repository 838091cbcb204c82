/*
 * Draws one trash-list row for the photo at a given index of the list held by the instance. The
 * list, view model and pending-purge state are passed in, not owned, so the caller sees any change
 * the buttons make. The thumbnail decode and both click handlers are remembered, so recomposition
 * reuses them until their keys change.
 */
package cloud.bradalin.photos.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import cloud.bradalin.photos.photos.DecryptedPhoto

/**
 * One row of the trash list: thumbnail, filename, purge deadline and the
 * restore / delete-forever actions.
 */
internal class TrashPhotoItem(
    private val items: List<DecryptedPhoto>,
    private val viewModel: AppViewModel,
    private val pendingPurge: MutableState<DecryptedPhoto?>,
) {
    @Composable
    fun Render(scope: LazyItemScope, idx: Int) {
        // The index must lie in 0 until items.size, or indexing throws; an index from the lazy
        // list over this same list meets that.
        val photo = items[idx]
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.sm),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Decoded thumbnail, recomputed only when the thumbnail bytes change.
            val thumbBitmap = remember(photo.thumbnail?.bytes) { photo.thumbnail?.bytes?.toImageBitmap() }
            // With no thumbnail bytes, or a decode that yields null, the image is left out and the
            // text starts at the row's left edge.
            if (thumbBitmap != null) {
                Image(
                    bitmap = thumbBitmap,
                    contentDescription = null,
                    modifier = Modifier.size(48.dp).padding(end = Spacing.sm),
                    contentScale = ContentScale.Crop,
                )
            }
            // Weight 1 gives the text column all the width the buttons leave, so both buttons stay
            // at the row's end.
            Column(Modifier.weight(1f)) {
                Text(photo.metadata.filename)
                Text(
                    purgeDeadlineLabel(photo.record.purgeAfter),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Restore acts immediately; deleting forever only marks the photo
            // as pending so it can be confirmed first.
            TextButton(
                onClick = remember(viewModel, photo) { RestorePhotoAction(viewModel, photo) },
                content = ComposableSingletonsLibraryScreen.restoreText,
            )
            // The handler is keyed on photo alone, so it keeps the pendingPurge state it captured
            // when first built for that photo; the error colour marks this as the destructive
            // action.
            TextButton(
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                onClick = remember(photo) { PurgeAction(photo, pendingPurge) },
                content = ComposableSingletonsLibraryScreen.purgeText,
            )
        }
    }
}
