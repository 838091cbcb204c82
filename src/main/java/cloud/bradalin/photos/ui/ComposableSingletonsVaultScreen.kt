/*
 * Text composables are kept as top-level vals, so each lambda is one instance that is reused
 * wherever it is passed. Each one reads its string resource when it composes, and the PIN hint
 * fills VaultPinPolicy.MIN_LENGTH into its format string.
 */
package cloud.bradalin.photos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cloud.bradalin.photos.R
import cloud.bradalin.photos.vault.VaultPinPolicy

// `VaultScreen` にラムダとして渡す、文字列リソースを表示するだけの composable。
internal val pinHintLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.vault_pin_hint, VaultPinPolicy.MIN_LENGTH))
}

internal val pinMismatchLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.vault_pin_mismatch))
}

internal val confirmPinLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.vault_confirm_pin))
}

/**
 * This one and the two below take a RowScope receiver, which lets them fill row-scoped slots such
 * as Button content.
 */
internal val unlockBiometricLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.vault_unlock_biometric))
}

internal val addItemLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.vault_add_item))
}

internal val lockLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.vault_lock))
}
