/*
 * Packages the auto-upload switch handling as a (Boolean) -> Unit so a switch can take it as its
 * callback. Each toggle passes the new state, the enable callback, the permission launcher, the
 * denied flag and the context to autoUploadSettingsDialogOnEnableSwitch, which holds all of the
 * decision logic.
 */
package cloud.bradalin.photos.ui

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class AutoUploadToggleHandler(
    private val onToggleEnabled: (Boolean) -> Unit,
    private val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    private val permissionDenied: MutableState<Boolean>,
    private val context: Context,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        autoUploadSettingsDialogOnEnableSwitch(
            onToggleEnabled = onToggleEnabled,
            permissionLauncher = permissionLauncher,
            permissionDenied = permissionDenied,
            context = context,
            enabled = enabled,
        )
    }
}
