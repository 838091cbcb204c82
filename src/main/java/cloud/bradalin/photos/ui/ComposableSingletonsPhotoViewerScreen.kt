/*
 * Holds the viewer's button and delete-dialog labels as composable lambdas, each built once in an
 * object property so callers reuse the same instance. Each one looks up its string resource when
 * composed, so the text follows the current locale.
 */
package cloud.bradalin.photos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cloud.bradalin.photos.R

/**
 * ComposableSingletons holder for the Viewer dialogs.
 */
internal object ComposableSingletonsPhotoViewerScreen {

    // ---------------------------------------------------------------------
    // Button labels
    // ---------------------------------------------------------------------
    val viewerCloseLambda: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.viewer_close)) }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons. The body never uses it.
     */
    val viewerDeleteLambda: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.viewer_delete)) }

    // ---------------------------------------------------------------------
    // Delete confirm dialog
    // ---------------------------------------------------------------------
    val viewerDeleteTitleLambda: @Composable () -> Unit =
        { Text(stringResource(R.string.viewer_delete_title)) }

    /**
     * Like the title, this takes no receiver, which is the shape of a dialog title or text slot.
     */
    val viewerDeleteMessageLambda: @Composable () -> Unit =
        { Text(stringResource(R.string.viewer_delete_message)) }

    val viewerDeleteConfirmLambda: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.viewer_delete_confirm)) }

    /**
     * Shares the RowScope shape with the confirm label, so both fit button content slots.
     */
    val viewerDeleteCancelLambda: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.viewer_delete_cancel)) }
}
