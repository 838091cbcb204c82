/*
 * Exposes the view model's library refresh as a no-argument callback.
 */
package cloud.bradalin.photos.ui

internal class RefreshLibraryAction(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.refreshLibrary()
    }
}
