/*
 * Decides what tapping a photo does: in select mode it toggles the photo's selection, otherwise it
 * opens the viewer.
 */
package cloud.bradalin.photos.ui

import cloud.bradalin.photos.photos.DecryptedPhoto

internal class PhotoTapAction(
    private val state: PhotosUiState,
    private val viewModel: AppViewModel,
    private val photo: DecryptedPhoto,
    private val onOpenViewer: (DecryptedPhoto) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (state.selectMode) {
            viewModel.toggleSelection(photo.record.photoId)
        } else {
            onOpenViewer(photo)
        }
    }
}
