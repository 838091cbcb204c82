/*
 * Holds fixed composable lambdas that each draw one Text label or one Material icon for the
 * library screen's slots, such as the app bar, tabs, filter chips, selection toolbar, folder
 * dialogs and trash actions. No lambda reads or captures outside state, so each property is one
 * instance that the screen can pass into a slot on every recomposition. Each label is looked up
 * with stringResource while the lambda is composing, so it follows the current locale and
 * configuration. Lambdas typed with a RowScope receiver fit slots that call their content inside a
 * Row, such as Material3 button content.
 */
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
internal object ComposableSingletonsLibraryScreen {
  /**
   * The string is resolved each time the title composes, not when the object is created, so a
   * configuration change takes effect on the next recomposition.
   */
  internal val appNameTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.app_name))
  }

  /**
   * This icon has a non-null contentDescription, which gives an icon-only button its spoken name
   * for accessibility services.
   */
  internal val pairDeviceIcon: @Composable () -> Unit =
    { Icon(imageVector = Icons.Filled.Devices, contentDescription = stringResource(R.string.pairing_source_button)) }

  internal val biometricVerifyIcon: @Composable () -> Unit =
    { Icon(imageVector = Icons.Filled.Face, contentDescription = stringResource(R.string.pairing_biometric_verify)) }

  internal val refreshIcon: @Composable () -> Unit =
    { Icon(imageVector = Icons.Filled.Refresh, contentDescription = stringResource(R.string.library_refresh)) }

  internal val moreMenuIcon: @Composable () -> Unit =
    { Icon(imageVector = Icons.Filled.MoreVert, contentDescription = stringResource(R.string.menu_more)) }

  /**
   * Pairs with autoUploadSettingsIcon; the text names the item, which is why that icon passes a
   * null description.
   */
  internal val autoUploadSettingsText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.autoupload_settings))
  }

  /**
   * A null contentDescription marks the icon as decorative, so screen readers skip it and do not
   * announce the item twice.
   */
  internal val autoUploadSettingsIcon: @Composable () -> Unit =
    { Icon(imageVector = Icons.Filled.CloudUpload, contentDescription = null) }

  internal val logoutText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.library_logout))
  }

  /**
   * The tab icons have null descriptions and the matching label lambdas carry the name, so each
   * tab is announced once by its label.
   */
  internal val photosTabIcon: @Composable () -> Unit =
    { Icon(imageVector = Icons.Filled.PhotoLibrary, contentDescription = null) }

  internal val photosTabLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.tab_photos))
  }

  internal val trashTabIcon: @Composable () -> Unit =
    { Icon(imageVector = Icons.Filled.Delete, contentDescription = null) }

  internal val trashTabLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.tab_trash))
  }

  internal val vaultTabIcon: @Composable () -> Unit =
    { Icon(imageVector = Icons.Filled.Lock, contentDescription = null) }

  internal val vaultTabLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.tab_vault))
  }

  internal val autoUploadTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.autoupload_title))
  }

  /**
   * The RowScope receiver means this can only go into a slot that provides a RowScope; a plain
   * no-argument composable slot will not accept it.
   */
  internal val autoUploadRunNowText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.autoupload_run_now))
  }

  internal val closeText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_close))
  }

  internal val filterAllLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.filter_all))
  }

  internal val filterFavoritesLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.filter_favorites))
  }

  internal val filterArchiveLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.filter_archive))
  }

  /**
   * 18.dp shrinks the icon below the default Material icon size of 24.dp to fit inside a chip or
   * list row.
   */
  internal val deleteFolderIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = stringResource(R.string.folder_delete),
        modifier = Modifier.size(18.dp),
    )
  }

  /**
   * The same folder_new string is also used by newFolderTitle, so renaming the resource changes
   * both the chip and the dialog title.
   */
  internal val newFolderChipLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.folder_new))
  }

  /**
   * This icon has a null description because newFolderChipLabel already names the chip; it is also
   * sized to 18.dp.
   */
  internal val newFolderChipIcon: @Composable () -> Unit =
    { Icon(imageVector = Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(18.dp)) }

  /**
   * The batch actions appear as icon-only controls, so each of them carries its own description
   * for screen readers.
   */
  internal val batchFavoriteIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Favorite,
        contentDescription = stringResource(R.string.library_batch_favorite),
    )
  }

  internal val batchArchiveIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Archive,
        contentDescription = stringResource(R.string.library_batch_archive),
    )
  }

  internal val addToFolderIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Folder, contentDescription = stringResource(R.string.folder_add))
  }

  internal val batchDeleteIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = stringResource(R.string.library_batch_delete),
    )
  }

  /**
   * cancelSelectionText and selectText are separate lambdas that likely show in the same place for
   * the two selection states, one at a time.
   */
  internal val cancelSelectionText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.library_cancel_selection))
  }

  internal val selectText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.library_select))
  }

  internal val importFabIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Add, contentDescription = stringResource(R.string.library_import))
  }

  /**
   * Same icon and label as importFabIcon. Editing one leaves the other unchanged, so the two
   * stay in step only by hand.
   */
  internal val importIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Add, contentDescription = stringResource(R.string.library_import))
  }

  /**
   * This is the confirm button label for the new-folder dialog, which is titled by newFolderTitle.
   */
  internal val createFolderText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.folder_create))
  }

  /**
   * Same label as cancelSelectionText and folderPickCancelText. Each is a separate value, so a change to
   * one does not reach the others.
   */
  internal val dialogCancelText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.library_cancel_selection))
  }

  internal val newFolderTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.folder_new))
  }

  /**
   * The folder_name_hint string is shown here as the text field's label slot.
   */
  internal val folderNameLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.folder_name_hint))
  }

  /**
   * This reuses library_cancel_selection rather than a folder-specific string.
   */
  internal val folderPickCancelText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.library_cancel_selection))
  }

  internal val folderPickTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.folder_pick))
  }

  /**
   * The cancel icon has a description of its own because it stands without a text label.
   */
  internal val cancelAutoUploadIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Cancel, contentDescription = stringResource(R.string.autoupload_cancel))
  }

  /**
   * Restore and purge are both RowScope button contents for the trash actions.
   */
  internal val restoreText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trash_restore))
  }

  internal val purgeText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trash_purge))
  }

  /**
   * The purge title goes with purgeConfirmText and purgeCancelText; both buttons use
   * trash-specific strings, unlike dialogCancelText.
   */
  internal val purgeTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.trash_purge_title))
  }

  internal val purgeConfirmText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trash_purge_confirm))
  }

  internal val purgeCancelText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trash_purge_cancel))
  }
}
