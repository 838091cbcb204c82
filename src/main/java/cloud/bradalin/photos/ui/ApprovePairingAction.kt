package cloud.bradalin.photos.ui

internal class ApprovePairingAction(private val viewModel: AppViewModel) : (String, String, () -> Unit) -> Unit {
    /**
     * Arguments are passed by position, so their order must match approveDevicePairingFromOffer.
     */
    override fun invoke(p1: String, p2: String, p3: () -> Unit) {
        viewModel.approveDevicePairingFromOffer(p1, p2, p3)
    }
}
