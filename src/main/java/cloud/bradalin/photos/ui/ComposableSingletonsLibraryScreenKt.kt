package cloud.bradalin.photos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import cloud.bradalin.photos.R

// Stateless composable lambdas shared by the library screen, kept as singletons.
internal object ComposableSingletonsLibraryScreenKt {
  /**
   * Each value here captures nothing, so one instance serves every call site and recompositions
   * receive the same reference. Adding captured state would freeze it at its first value.
   */
  internal val lambda_1730036177: @Composable () -> Unit = {
    Text(text = stringResource(R.string.app_name))
  }

  internal val lambda_477337090: @Composable () -> Unit =
    { Icon(imageVector = Icons.Filled.Devices, contentDescription = stringResource(R.string.pairing_source_button)) }

  internal val lambda_581389383: @Composable () -> Unit =
    { Icon(imageVector = Icons.Filled.Face, contentDescription = stringResource(R.string.pairing_biometric_verify)) }

  internal val lambda_890889210: @Composable () -> Unit =
    { Icon(imageVector = Icons.Filled.Refresh, contentDescription = stringResource(R.string.library_refresh)) }

  internal val lambda_1691059320: @Composable () -> Unit =
    { Icon(imageVector = Icons.Filled.MoreVert, contentDescription = stringResource(R.string.menu_more)) }

  internal val lambda_1045697281: @Composable () -> Unit = {
    Text(text = stringResource(R.string.autoupload_settings))
  }

  /**
   * A null contentDescription marks the icon as decorative, so accessibility services skip it. The
   * meaning must come from a text label shown next to it.
   */
  internal val lambda_1638471716: @Composable () -> Unit =
    { Icon(imageVector = Icons.Filled.CloudUpload, contentDescription = null) }

  internal val lambda_1242139224: @Composable () -> Unit = {
    Text(text = stringResource(R.string.library_logout))
  }

  /**
   * Decorative like the upload icon; the tab's text label carries the meaning for screen readers.
   */
  internal val lambda_532301504: @Composable () -> Unit =
    { Icon(imageVector = Icons.Filled.PhotoLibrary, contentDescription = null) }

  internal val lambda_1443539939: @Composable () -> Unit = {
    Text(text = stringResource(R.string.tab_photos))
  }

  internal val lambda_1930165047: @Composable () -> Unit =
    { Icon(imageVector = Icons.Filled.Delete, contentDescription = null) }

  internal val lambda_1522083156: @Composable () -> Unit = {
    Text(text = stringResource(R.string.tab_trash))
  }

  internal val lambda_1438047496: @Composable () -> Unit =
    { Icon(imageVector = Icons.Filled.Lock, contentDescription = null) }

  internal val lambda_1846129387: @Composable () -> Unit = {
    Text(text = stringResource(R.string.tab_vault))
  }

  internal val lambda_2038103986: @Composable () -> Unit = {
    Text(text = stringResource(R.string.autoupload_title))
  }

  /**
   * The RowScope receiver means this lambda only fits slots that take row content, such as a
   * Material 3 Button's content slot. A plain () -> Unit slot won't accept it.
   */
  internal val lambda_1084767691: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.autoupload_run_now))
  }

  internal val lambda_1485591283: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_close))
  }

  internal val lambda_1952888161: @Composable () -> Unit = {
    Text(text = stringResource(R.string.filter_all))
  }

  internal val lambda_864207704: @Composable () -> Unit = {
    Text(text = stringResource(R.string.filter_favorites))
  }

  internal val lambda_1920737767: @Composable () -> Unit = {
    Text(text = stringResource(R.string.filter_archive))
  }

  /**
   * 18.dp shrinks the icon below Icon's default 24.dp, so it fits a compact row control.
   */
  internal val lambda_348815283: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = stringResource(R.string.folder_delete),
        modifier = Modifier.size(18.dp),
    )
  }

  internal val lambda_1335139576: @Composable () -> Unit = {
    Text(text = stringResource(R.string.folder_new))
  }

  /**
   * Decorative and sized 18.dp like the folder delete icon. Any text beside it must carry its
   * meaning.
   */
  internal val lambda_1976715403: @Composable () -> Unit =
    { Icon(imageVector = Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(18.dp)) }

  internal val lambda_1938808290: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Favorite,
        contentDescription = stringResource(R.string.library_batch_favorite),
    )
  }

  internal val lambda_946726613: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Archive,
        contentDescription = stringResource(R.string.library_batch_archive),
    )
  }

  internal val lambda_1201674218: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Folder, contentDescription = stringResource(R.string.folder_add))
  }

  internal val lambda_944892247: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = stringResource(R.string.library_batch_delete),
    )
  }

  internal val lambda_1748660163: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.library_cancel_selection))
  }

  internal val lambda_117418022: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.library_select))
  }

  internal val lambda_368568040: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Add, contentDescription = stringResource(R.string.library_import))
  }

  /**
   * Same icon and label as lambda_368568040. Editing one leaves the other unchanged, so the two
   * stay in step only by hand.
   */
  internal val lambda_1345077383: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Add, contentDescription = stringResource(R.string.library_import))
  }

  internal val lambda_870284810: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.folder_create))
  }

  /**
   * Same label as lambda_1748660163 and lambda_555609345. Each is a separate value, so a change to
   * one does not reach the others.
   */
  internal val lambda_1159104200: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.library_cancel_selection))
  }

  internal val lambda_1996267485: @Composable () -> Unit = {
    Text(text = stringResource(R.string.folder_new))
  }

  internal val lambda_1010875048: @Composable () -> Unit = {
    Text(text = stringResource(R.string.folder_name_hint))
  }

  internal val lambda_555609345: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.library_cancel_selection))
  }

  internal val lambda_1127109414: @Composable () -> Unit = {
    Text(text = stringResource(R.string.folder_pick))
  }

  /**
   * This icon gets a description because it is the only content shown for its control; a null here
   * would leave the control unlabeled for screen readers.
   */
  internal val lambda_1559630257: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Cancel, contentDescription = stringResource(R.string.autoupload_cancel))
  }

  internal val lambda_519060960: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trash_restore))
  }

  internal val lambda_151168663: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trash_purge))
  }

  internal val lambda_481416515: @Composable () -> Unit = {
    Text(text = stringResource(R.string.trash_purge_title))
  }

  internal val lambda_990658518: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trash_purge_confirm))
  }

  internal val lambda_1935848168: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trash_purge_cancel))
  }
}
