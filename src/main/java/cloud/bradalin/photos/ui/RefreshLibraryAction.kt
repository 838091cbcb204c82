package cloud.bradalin.photos.ui

private class RefreshLibraryAction(private val viewModel: AppViewModel) : () -> Unit {
    /**
     * Each call asks the view model to refresh the library.
     */
    override fun invoke() {
        viewModel.refreshLibrary()
    }
}
