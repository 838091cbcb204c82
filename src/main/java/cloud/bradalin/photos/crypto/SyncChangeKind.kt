/*
 * Lists the kinds of sync change; each one is serialized under the lowercase snake-case name in
 * its @SerialName.
 */
package cloud.bradalin.photos.crypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SyncChangeKind {
    @SerialName("upsert") UPSERT,
    @SerialName("delete") DELETE,
    @SerialName("folder_upsert") FOLDER_UPSERT,
    @SerialName("folder_delete") FOLDER_DELETE,
}
