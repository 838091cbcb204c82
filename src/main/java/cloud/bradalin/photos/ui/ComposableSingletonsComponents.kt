/*
 * Holds a reusable composable lambda that renders the localized OK string as a Text inside a
 * RowScope.
 */
package cloud.bradalin.photos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cloud.bradalin.photos.R

val actionOkText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.action_ok))
}
