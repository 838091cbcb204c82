package cloud.bradalin.photos.ui

internal class PairingSasFunction(private val viewModel: AppViewModel) : (String) -> String? {
    /**
     * Returns the view model's result for this offer code unchanged.
     */
    override fun invoke(offerCode: String): String? {
        return viewModel.pairingSasFor(offerCode)
    }
}
