/*
 * Keeps the recovery phrase screen's continue label as a single reused composable lambda that
 * resolves its string when composed.
 */
package cloud.bradalin.photos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cloud.bradalin.photos.R

/**
 * ComposableSingletons holder for the Recovery phrase screen button labels.
 */
internal object ComposableSingletonsPhraseScreen {
    /**
     * The RowScope receiver suits a button content slot and is unused here.
     */
    val phraseContinueLambda: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.recovery_phrase_continue)) }
}
