package cloud.bradalin.photos.ui

private class DismissErrorAction(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.consumeError()
    }
}
