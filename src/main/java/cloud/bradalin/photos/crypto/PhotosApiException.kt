/*
 * Exception carrying a numeric status and detail text, both folded into its message.
 */
package cloud.bradalin.photos.crypto

class PhotosApiException(
    val status: Int,
    val detail: String,
) : Exception("photos_api_error:$status:$detail")
