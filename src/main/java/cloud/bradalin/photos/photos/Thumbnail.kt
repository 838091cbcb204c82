/*
 * Holds encoded thumbnail bytes with their pixel width and height.
 */
package cloud.bradalin.photos.photos

data class Thumbnail(
    val bytes: ByteArray,
    val width: Int,
    val height: Int,
)
