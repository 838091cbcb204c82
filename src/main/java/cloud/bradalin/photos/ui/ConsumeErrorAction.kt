/*
 * Wraps the view model's consumeError call as a no-argument callback.
 */
package cloud.bradalin.photos.ui

internal class ConsumeErrorAction(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.consumeError()
    }
}
