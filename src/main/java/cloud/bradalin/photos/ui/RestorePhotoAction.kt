/*
 * Binds one photo to the view model's restore call as a no-argument callback.
 */
package cloud.bradalin.photos.ui

import cloud.bradalin.photos.photos.DecryptedPhoto

internal class RestorePhotoAction(
    private val viewModel: AppViewModel,
    private val photo: DecryptedPhoto,
) : () -> Unit {
    override fun invoke() {
        viewModel.restorePhoto(photo)
    }
}
