/*
 * Top-level composable lambdas, each rendering one localized string resource as a Text. Because
 * they are stored in vals, every call site reuses a single lambda instance rather than allocating
 * one per recomposition. The string lookup still runs on each composition, so the text follows the
 * current configuration.
 */
package cloud.bradalin.photos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cloud.bradalin.photos.R

val unlockUsernameText: @Composable () -> Unit = {
    Text(stringResource(R.string.unlock_username))
}

val unlockPasswordText: @Composable () -> Unit = {
    Text(stringResource(R.string.unlock_password))
}

/**
 * The RowScope receiver means this can only be invoked inside a RowScope, the shape Material3
 * button content slots take.
 */
val pairingSourceButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.pairing_source_button))
}

val viewerDeleteCancelText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.viewer_delete_cancel))
}

val pairingOfferLabelText: @Composable () -> Unit = {
    Text(stringResource(R.string.pairing_offer_label))
}

val pairingSourceExpectedSasText: @Composable () -> Unit = {
    Text(stringResource(R.string.pairing_source_expected_sas))
}

val pairingSourceApproveText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.pairing_source_approve))
}

val viewerCloseText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.viewer_close))
}
