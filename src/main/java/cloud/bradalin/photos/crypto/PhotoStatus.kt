/*
 * Two photo states that serialize as the lowercase strings "pending" and "uploaded".
 */
package cloud.bradalin.photos.crypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PhotoStatus {
    @SerialName("pending")
    PENDING,

    @SerialName("uploaded")
    UPLOADED,
}
