package cloud.bradalin.photos.ui

internal class PairingSasFunction(private val viewModel: AppViewModel) : (String) -> String? {
    /**
     * Returns the view model's result for this offer JSON unchanged.
     */
    override fun invoke(offerJson: String): String? {
        return viewModel.pairingSasFor(offerJson)
    }
}
