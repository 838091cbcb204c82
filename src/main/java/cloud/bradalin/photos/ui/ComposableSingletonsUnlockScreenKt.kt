package cloud.bradalin.photos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cloud.bradalin.photos.R

/**
 * Shared composable lambdas for the labels used by the unlock screen.
 */
object `ComposableSingletons$UnlockScreenKt` {
    /**
     * No captured state, so one shared instance serves every composition; the string resolves at
     * composition time and follows the current configuration's locale.
     */
    internal val `lambda$2027519311`: @Composable () -> Unit =
        (@Composable { Text(stringResource(R.string.unlock_username)) })

    internal val `lambda$_210635642`: @Composable () -> Unit =
        (@Composable { Text(stringResource(R.string.unlock_password)) })

    /**
     * RowScope receiver matches the content slot of Material3 buttons, so these label lambdas can
     * only go where a row-scoped slot is expected.
     */
    internal val `lambda$537070885`: @Composable RowScope.() -> Unit =
        (@Composable { Text(stringResource(R.string.unlock_login)) })

    internal val `lambda$181133991`: @Composable RowScope.() -> Unit =
        (@Composable { Text(stringResource(R.string.unlock_register)) })

    internal val `lambda$_1025838350`: @Composable RowScope.() -> Unit =
        (@Composable { Text(stringResource(R.string.unlock_recover_toggle)) })

    internal val `lambda$_1024684695`: @Composable RowScope.() -> Unit =
        (@Composable { Text(stringResource(R.string.pairing_open_toggle)) })

    /**
     * Plain () -> Unit, so it fits label or placeholder slots rather than button content.
     */
    internal val `lambda$567494945`: @Composable () -> Unit =
        (@Composable { Text(stringResource(R.string.unlock_recovery_phrase)) })

    internal val `lambda$_1089840978`: @Composable () -> Unit =
        (@Composable { Text(stringResource(R.string.unlock_recovery_hint)) })

    internal val `lambda$_442120201`: @Composable RowScope.() -> Unit =
        (@Composable { Text(stringResource(R.string.unlock_recover_action)) })

}
