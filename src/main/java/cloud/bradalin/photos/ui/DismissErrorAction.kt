/*
 * Does exactly what ConsumeErrorAction does by calling the view model's consumeError.
 */
package cloud.bradalin.photos.ui

internal class DismissErrorAction(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.consumeError()
    }
}
