package cloud.bradalin.photos.crypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields without defaults are required, so decoding fails when one is absent; rev and
 * schema_version may be missing and become null.
 */
@Serializable
data class FolderRecord(
    @SerialName("folder_id") val folderId: String,
    @SerialName("owner_id") val ownerId: String,
    @SerialName("encrypted_name") val encryptedName: String,
    @SerialName("name_nonce") val nameNonce: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
    // Nullable with a null default, so it is left out of the encoded output when unset.
    val rev: Long? = null,
    @SerialName("schema_version") val schemaVersion: Int? = null,
)
