/*
 * Renders one cell of a lazy photo grid. Given an index, it looks up the photo and derives its
 * favorite, archived, select-mode and selected flags from the UI state. It then passes those flags
 * to PhotoCell together with tap, favorite and archive callbacks. The callbacks are remembered
 * against their inputs, so recomposing with the same state, view model and photo reuses the same
 * instances.
 */
package cloud.bradalin.photos.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cloud.bradalin.photos.photos.DecryptedPhoto

internal class PhotoGridItem(
    private val items: List<DecryptedPhoto>,
    private val state: PhotosUiState,
    private val viewModel: AppViewModel,
    private val onOpenViewer: (DecryptedPhoto) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The index must lie within items, because an index outside it throws.
        val photo = items[index]
        val favorite = photo.record.photoId in state.favorites
        // A null archived value counts as not archived.
        val archived = photo.metadata.archived == true
        val selectMode = state.selectMode
        val selected = photo.record.photoId in state.selection
        val onTap =
            remember(state, viewModel, photo, onOpenViewer) {
                PhotoTapAction(
                    state = state,
                    viewModel = viewModel,
                    photo = photo,
                    onOpenViewer = onOpenViewer,
                )
            }

        PhotoCell(
            photo = photo,
            favorite = favorite,
            archived = archived,
            selectMode = selectMode,
            selected = selected,
            onTap = onTap,
            onToggleFavorite = remember(viewModel, photo) { ToggleFavoriteAction(viewModel, photo) },
            onToggleArchive = remember(viewModel, photo) { ToggleArchiveAction(viewModel, photo) },
        )
    }
}
