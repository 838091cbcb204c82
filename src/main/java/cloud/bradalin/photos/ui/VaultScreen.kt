/*
 * Shows either the PIN form or the vault contents, chosen only by whether the caller passes a
 * vault key. The key is not held here. Setup and unlock hand the typed PIN to the view model and
 * forward whatever key its callback returns to onVaultKeyChanged, and locking forwards null, so
 * the caller owns the key and recomposes this screen with it. Loading flags, the configured flag
 * and the item list come from the view model's state flow. While unlocked, a picked document is
 * read in full and handed to the view model together with the current key.
 */
package cloud.bradalin.photos.ui

import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import cloud.bradalin.photos.R
import cloud.bradalin.photos.vault.VaultPinPolicy

/**
 * Vault gated by a PIN. Without a key, shows vault setup or unlock; the resulting key is reported
 * through [onVaultKeyChanged] via [AppViewModel.setupVault] / [AppViewModel.unlockVaultWithPin],
 * and the lock button drops it (returns it to null).
 */
@Composable
fun VaultScreen(
    viewModel: AppViewModel,
    vaultKeyB64: String?,
    onVaultKeyChanged: (String?) -> Unit,
    onRequestBiometricUnlock: () -> Unit,
) {
    // Collecting here recomposes the whole screen whenever any field of the view model's state
    // changes.
    val uiState by viewModel.state.collectAsState()
    // remember, not rememberSaveable: typed PINs are kept across recomposition but dropped on
    // configuration change or process death.
    var pin by remember { mutableStateOf("") }
    // confirmPin is only shown and checked during setup, and unlock ignores it.
    var confirmPin by remember { mutableStateOf("") }

    // A null key means locked: the setup or unlock form is shown instead of the vault contents.
    if (vaultKeyB64 == null) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(Spacing.xl),
            verticalArrangement = Arrangement.spacedBy(Spacing.md, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // vaultConfigured selects every text on this form: unlock wording when a vault exists,
            // setup wording otherwise.
            Text(
                stringResource(if (uiState.vaultConfigured) R.string.vault_unlock_title else R.string.vault_setup_title),
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                stringResource(R.string.vault_explain),
                style = MaterialTheme.typography.bodySmall,
            )
            // During setup this field shows the PIN hint as supporting text, and on unlock it
            // shows none.
            OutlinedTextField(
                value = pin,
                onValueChange = { pin = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(if (uiState.vaultConfigured) R.string.vault_pin else R.string.vault_new_pin)) },
                supportingText = if (!uiState.vaultConfigured) pinHintLabel else null,
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                ),
            )
            if (!uiState.vaultConfigured) {
                // The mismatch error waits until something is typed in the confirm field, so an
                // empty confirm field never shows an error.
                val showConfirmError = confirmPin.isNotEmpty() && pin != confirmPin
                OutlinedTextField(
                    value = confirmPin,
                    onValueChange = { confirmPin = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = confirmPinLabel,
                    supportingText = if (showConfirmError) pinMismatchLabel else null,
                    isError = showConfirmError,
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                    ),
                )
            }
            // Button enablement rules (PIN length, confirmation match) live in VaultPinPolicy.
            val canSubmit = !uiState.vaultLoading && if (uiState.vaultConfigured) {
                // Unlock only checks length, so a six-character entry such as 12345a enables the
                // button and the view model's unlock then judges the PIN itself.
                VaultPinPolicy.unlockButtonEnabled(pin)
            } else {
                // Setup needs a PIN that passes the full rule and an exact match. For example,
                // 123456 confirmed as 123456 enables the button, but 123456 confirmed as 12345
                // does not.
                VaultPinPolicy.setupButtonEnabled(pin, confirmPin)
            }
            // The PIN is copied into a CharArray before both fields are cleared, so the view-model
            // call still gets the typed value. The clearing runs right after the call is made,
            // whatever its outcome, so a wrong PIN has to be typed again.
            Button(
                onClick = {
                    val chars = pin.toCharArray()
                    if (uiState.vaultConfigured) {
                        viewModel.unlockVaultWithPin(chars) { onVaultKeyChanged(it) }
                    } else {
                        viewModel.setupVault(chars) { onVaultKeyChanged(it) }
                    }
                    pin = ""
                    confirmPin = ""
                },
                modifier = Modifier.fillMaxWidth(),
                // Also blocks submission while a setup/unlock is in flight (uiState.vaultLoading).
                enabled = canSubmit,
            ) {
                Text(stringResource(if (uiState.vaultConfigured) R.string.vault_unlock else R.string.vault_setup))
            }
            // The indicator appears below the button whenever vaultLoading is set.
            if (uiState.vaultLoading) {
                LoadingIndicator()
            }
            // Biometric unlock, only once the vault is configured and a biometric envelope exists.
            if (uiState.vaultConfigured && viewModel.vaultKeys.hasBiometricEnvelope()) {
                // This button only asks the caller to start the biometric prompt. Any key that
                // prompt yields must come back to this screen through vaultKeyB64, like any other
                // key.
                OutlinedButton(
                    onClick = onRequestBiometricUnlock,
                    modifier = Modifier.fillMaxWidth(),
                    content = unlockBiometricLabel,
                )
            }
        }
    } else {
        // The context is captured for the launcher callback, which uses its content resolver after
        // the picker returns.
        val context = LocalContext.current
        // The import picker only exists while unlocked, so every imported item is added with the
        // current, non-null key.
        val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri != null) {
                // A null uri, as when the picker is cancelled, skips this block, so nothing is
                // queried or added.
                val resolver = context.contentResolver
                // Falls back to "vault-item" when the query returns no cursor, lacks a
                // DISPLAY_NAME column, or has no rows.
                val name = resolver.query(uri, null, null, null, null)?.use { cursor ->
                    val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    // Only the first row is read. A null display name in that row falls through to
                    // the same fallback name.
                    if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
                } ?: "vault-item"
                // Unknown types are stored as generic binary, so an item always gets a MIME type.
                val mime = resolver.getType(uri) ?: "application/octet-stream"
                // The whole document is read into memory before it is handed on; if the provider
                // returns no stream, nothing is added and no error is shown.
                resolver.openInputStream(uri)?.use { input -> input.readBytes() }?.let { bytes ->
                    viewModel.addVaultItem(vaultKeyB64, name, mime, bytes)
                }
            }
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(Spacing.lg),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(stringResource(R.string.vault_title), style = MaterialTheme.typography.titleLarge)
            // weight(1f) gives the list all leftover height, keeping the import and lock buttons
            // at the bottom.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                when {
                    // Loading wins over the list, so items are hidden while a load is in progress,
                    // even if some are already present.
                    uiState.vaultLoading -> LoadingIndicator()
                    // The empty message shows only after loading has finished and the list is
                    // still empty.
                    uiState.vaultItems.isEmpty() -> EmptyState(stringResource(R.string.vault_empty))
                    else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // Item ids serve as keys and must be unique, because LazyColumn rejects
                        // duplicate keys.
                        items(uiState.vaultItems, key = { it.id }) { item ->
                            Text(
                                "${item.name} — ${item.size} o",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(Spacing.sm),
                            )
                        }
                    }
                }
            }
            // The picker accepts any document type. The stored type comes from the resolver, not
            // from this filter.
            OutlinedButton(
                onClick = { importLauncher.launch(arrayOf("*/*")) },
                modifier = Modifier.fillMaxWidth(),
                content = addItemLabel,
            )
            // Locking only reports null to the caller, and the item list in the view model state
            // is not cleared here.
            OutlinedButton(
                onClick = { onVaultKeyChanged(null) },
                modifier = Modifier.fillMaxWidth(),
                content = lockLabel,
            )
        }
    }
}
