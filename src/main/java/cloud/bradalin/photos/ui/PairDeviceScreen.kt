package cloud.bradalin.photos.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import cloud.bradalin.photos.R
import cloud.bradalin.photos.auth.NewDevicePairing

/**
 * Runs on the *new* device: after the account's username and password are entered it shows a
 * pairing code plus a short authentication string that the already-paired device
 * re-types, and waits until that device approves.
 */
@Composable
fun PairNewDeviceScreen(
    busy: Boolean,
    error: String?,
    onStart: (username: String, password: CharArray, onStarted: (NewDevicePairing) -> Unit) -> Unit,
    onAwait: (NewDevicePairing) -> Unit,
    onErrorShown: () -> Unit,
    onCancel: () -> Unit,
) {
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Non-null once onStart reports success. Nothing here sets it back to null, so the entry
    // fields do not return while this composition lives.
    var pairing by remember { mutableStateOf<NewDevicePairing?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Spacing.xl),
        verticalArrangement = Arrangement.spacedBy(Spacing.md, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.pairing_new_title), style = MaterialTheme.typography.headlineSmall)
        Text(
            stringResource(R.string.pairing_new_explain),
            style = MaterialTheme.typography.bodyMedium,
        )

        // Copied into a plain local because a delegated state var cannot be smart-cast; this gives
        // a non-null value for the branch below and a stable key for LaunchedEffect.
        val createdPairing = pairing
        if (createdPairing == null) {
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                label = unlockUsernameText,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = unlockPasswordText,
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done,
                ),
                modifier = Modifier.fillMaxWidth(),
            )
            // The username is trimmed but the password is not, so leading or trailing spaces count.
            // Each tap builds a fresh CharArray. The screen switches to the code view only when
            // onStarted delivers a pairing, not on the tap itself.
            Button(
                onClick = { onStart(username.trim(), password.toCharArray()) { pairing = it } },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy && username.isNotBlank() && password.isNotEmpty(),
                content = pairingSourceButtonText,
            )
        } else {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(Radius.sm),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
            ) {
                // Selectable so the code can be copied and pasted into the already-paired device.
                SelectionContainer {
                    Text(
                        text = createdPairing.offerCode,
                        modifier = Modifier.padding(Spacing.md),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            Text(stringResource(R.string.pairing_sas_label), style = MaterialTheme.typography.labelLarge)
            Text(
                text = createdPairing.sas,
                style = MaterialTheme.typography.headlineMedium,
            )

            Text(
                stringResource(R.string.pairing_waiting),
                style = MaterialTheme.typography.bodySmall,
            )
            // Waiting starts as soon as the pairing exists, without any extra tap.
            LaunchedEffect(createdPairing) { onAwait(createdPairing) }
        }

        // Shown in both the entry and the waiting state. Dismissing it is reported through
        // onErrorShown, and error stays visible until the caller clears it.
        if (error != null) {
            ErrorBanner(message = error, onDismiss = onErrorShown)
        }

        // Cancel is disabled while busy, so an ongoing start cannot be abandoned from here.
        TextButton(onClick = onCancel, enabled = !busy, content = viewerDeleteCancelText)
    }
}

/**
 * The other half of the same interaction, run on a device that is *already* paired. The
 * user pastes the code copied from the new device and re-types the short authentication
 * string shown there.
 */
@Composable
fun PairSourceScreen(
    busy: Boolean,
    error: String?,
    onApprove: (offerCode: String, sas: String, onApproved: () -> Unit) -> Unit,
    onPreviewSas: (offerCode: String) -> String?,
    onErrorShown: () -> Unit,
    onCancel: () -> Unit,
) {
    var offerCode by remember { mutableStateOf("") }
    var sas by remember { mutableStateOf("") }
    // Set only by the onApproved callback, never by the tap itself.
    var approved by remember { mutableStateOf(false) }

    // The SAS this device derives from the entered offer code, for the user to compare
    // with the one on the new device. Approval stays disabled while there is none.
    val computedSas = remember(offerCode) { onPreviewSas(offerCode) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Spacing.xl),
        verticalArrangement = Arrangement.spacedBy(Spacing.md, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.pairing_source_title), style = MaterialTheme.typography.headlineSmall)
        Text(
            stringResource(R.string.pairing_source_explain),
            style = MaterialTheme.typography.bodyMedium,
        )

        // Any edit to the offer code clears approved, so a different code can be approved again
        // without leaving the screen.
        OutlinedTextField(
            value = offerCode,
            onValueChange = {
                offerCode = it
                approved = false
            },
            label = pairingOfferLabelText,
            modifier = Modifier.fillMaxWidth(),
        )

        // Nothing is shown while onPreviewSas returns null for the current text, for example when
        // the field is empty or partly pasted.
        if (computedSas != null) {
            Text(
                stringResource(R.string.pairing_source_computed_sas),
                style = MaterialTheme.typography.labelLarge,
            )
            Text(
                text = computedSas,
                style = MaterialTheme.typography.headlineMedium,
            )
        }

        // The SAS as read from the new device, typed in by the user.
        OutlinedTextField(
            value = sas,
            onValueChange = { sas = it },
            label = pairingSourceExpectedSasText,
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done,
            ),
            modifier = Modifier.fillMaxWidth(),
        )

        // The typed SAS is passed as entered; the derived SAS only gates the button. After
        // onApproved fires, the button stays disabled until the offer code changes.
        Button(
            onClick = { onApprove(offerCode, sas) { approved = true } },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy && computedSas != null && sas.isNotBlank() && !approved,
            content = pairingSourceApproveText,
        )

        // Confirms only that onApproved was called; nothing on this screen tracks whether the new
        // device has finished.
        if (approved) {
            Text(
                stringResource(R.string.pairing_source_approved),
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        if (error != null) {
            ErrorBanner(message = error, onDismiss = onErrorShown)
        }

        OutlinedButton(onClick = onCancel, enabled = !busy, content = viewerCloseText)
    }
}
