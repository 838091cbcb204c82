/*
 * Deletes each selected id with the current retention days. The first failure stops the loop,
 * skips the library refresh and is shown as a humanized error.
 */
package cloud.bradalin.photos.ui

import cloud.bradalin.photos.session.Session

import kotlinx.coroutines.flow.update

internal class DeleteSelectionJob(
    private val ids: Set<String>,
    private val model: AppViewModel,
    private val session: Session,
) {
    suspend fun run() {
        val result = runCatching {
            for (id in ids) model.photosApi(session).delete(id, model._state.value.retentionDays)
        }
        if (result.isSuccess) model.refreshLibrary(session)
        result.onFailure { error ->
            model._state.update { it.copy(error = model.humanize(error)) }
        }
    }
}
