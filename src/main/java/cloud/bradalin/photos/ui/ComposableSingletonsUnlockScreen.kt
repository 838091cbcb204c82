/*
 * Holds fixed composable lambdas that each draw one Text from a string resource, so callers can
 * pass the same instance into composable slots instead of building a new lambda on each
 * recomposition. The string is resolved by stringResource when the lambda is composed, so it
 * follows the current configuration rather than whatever held when the object was created.
 */
package cloud.bradalin.photos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cloud.bradalin.photos.R

/**
 * Shared composable lambdas for the labels used by the unlock screen.
 */
object ComposableSingletonsUnlockScreen {
    /**
     * Typed without a receiver, unlike the RowScope lambdas, so it fits slots declared as plain
     * composable functions.
     */
    internal val usernameLabel: @Composable () -> Unit =
        (@Composable { Text(stringResource(R.string.unlock_username)) })

    internal val passwordLabel: @Composable () -> Unit =
        (@Composable { Text(stringResource(R.string.unlock_password)) })

    /**
     * The RowScope receiver matches row-based content slots such as Material3 Button content; the
     * body never uses the scope.
     */
    internal val loginText: @Composable RowScope.() -> Unit =
        (@Composable { Text(stringResource(R.string.unlock_login)) })

    internal val registerText: @Composable RowScope.() -> Unit =
        (@Composable { Text(stringResource(R.string.unlock_register)) })

    internal val recoverToggleText: @Composable RowScope.() -> Unit =
        (@Composable { Text(stringResource(R.string.unlock_recover_toggle)) })

    internal val pairingOpenToggleText: @Composable RowScope.() -> Unit =
        (@Composable { Text(stringResource(R.string.pairing_open_toggle)) })

    internal val recoveryPhraseLabel: @Composable () -> Unit =
        (@Composable { Text(stringResource(R.string.unlock_recovery_phrase)) })

    internal val recoveryHintText: @Composable () -> Unit =
        (@Composable { Text(stringResource(R.string.unlock_recovery_hint)) })

    internal val recoverActionText: @Composable RowScope.() -> Unit =
        (@Composable { Text(stringResource(R.string.unlock_recover_action)) })

}
