/*
 * Lists the media kinds, serialized as the lowercase names image and video.
 */
package cloud.bradalin.photos.crypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AssetKind {
    @SerialName("image")
    IMAGE,

    @SerialName("video")
    VIDEO,
}
