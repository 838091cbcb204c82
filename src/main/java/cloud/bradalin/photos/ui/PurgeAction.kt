/*
 * Does not purge anything itself; invoking it only stores this photo in pendingPurge, replacing
 * any previous value.
 */
package cloud.bradalin.photos.ui

import androidx.compose.runtime.MutableState
import cloud.bradalin.photos.photos.DecryptedPhoto

internal class PurgeAction(
    private val photo: DecryptedPhoto,
    private val pendingPurge: MutableState<DecryptedPhoto?>,
) : () -> Unit {
    override fun invoke() {
        pendingPurge.value = photo
    }
}
