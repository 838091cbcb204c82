/*
 * Wraps pairing approval as a function value, passing the offer code, expected SAS and callback to
 * the view model unchanged.
 */
package cloud.bradalin.photos.ui

internal class ApprovePairingAction(private val viewModel: AppViewModel) : (String, String, () -> Unit) -> Unit {
    override fun invoke(offerCode: String, expectedSas: String, onApproved: () -> Unit) {
        viewModel.approveDevicePairingFromOffer(offerCode, expectedSas, onApproved)
    }
}
