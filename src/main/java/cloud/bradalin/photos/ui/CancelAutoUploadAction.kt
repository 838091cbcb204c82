/*
 * Exposes the view model's auto-upload cancel as a no-argument callback.
 */
package cloud.bradalin.photos.ui

internal class CancelAutoUploadAction(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.cancelAutoUpload()
    }
}
