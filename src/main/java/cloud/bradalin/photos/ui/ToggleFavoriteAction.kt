/*
 * Binds a photo's id to the view model's favorite toggle as a no-argument callback.
 */
package cloud.bradalin.photos.ui

import cloud.bradalin.photos.photos.DecryptedPhoto

internal class ToggleFavoriteAction(private val viewModel: AppViewModel, private val photo: DecryptedPhoto) : () -> Unit {
    override fun invoke() {
        viewModel.toggleFavorite(photo.record.photoId)
    }
}
