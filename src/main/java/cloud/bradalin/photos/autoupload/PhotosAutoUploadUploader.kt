package cloud.bradalin.photos.autoupload

import android.content.Context
import android.net.Uri
import cloud.bradalin.photos.crypto.AssetKind
import cloud.bradalin.photos.network.PhotosApi
import cloud.bradalin.photos.photos.PhotosService
import cloud.bradalin.photos.photos.Thumbnail
import cloud.bradalin.photos.photos.Thumbnails
import cloud.bradalin.photos.photos.UploadSource
import cloud.bradalin.photos.storage.ContentBindings
import java.io.IOException
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The REAL [AutoUploadUploader]: reads the item's bytes from the content resolver,
 * then hands them to the encrypted-upload path [PhotosService.upload] together with
 * the [bindings] and, for images, a thumbnail. Throws on I/O or upload failure.
 */
class PhotosAutoUploadUploader(
    private val context: Context,
    private val api: PhotosApi,
    private val masterKeyB64: String,
    private val bindings: ContentBindings,
) : AutoUploadUploader {
    override suspend fun upload(item: MediaItem) {
        val resolver = context.applicationContext.contentResolver
        // The file and its ciphertext are held on the heap together (and the read may briefly need
        // more), so a file larger than a quarter of the heap is refused before any byte is read.
        if (item.sizeBytes > Runtime.getRuntime().maxMemory() / 4) throw MediaTooLargeException()
        val bytes =
            withContext(Dispatchers.IO) {
                // The whole file is read into memory. A null stream becomes an IOException, so
                // unreadable items still fail loudly.
                resolver.openInputStream(Uri.parse(item.uriString))?.use { it.readBytes() }
                    ?: throw IOException("unreadable_uri")
            }
        // Any MIME type not starting with "video/" is treated as an image, including the
        // octet-stream placeholder.
        val kind = if (item.mimeType.startsWith("video/")) AssetKind.VIDEO else AssetKind.IMAGE
        // Only images get a thumbnail, built from the bytes already read.
        val thumbnail: Thumbnail? = if (kind == AssetKind.IMAGE) Thumbnails.fromEncodedImage(bytes) else null
        // Fall back to the current time when the added-date cannot be rendered as an Instant.
        val createdAt =
            runCatching { Instant.ofEpochSecond(item.dateAddedSec).toString() }
                .getOrDefault(Instant.now().toString())
        // Errors from the encrypted upload are not caught here; they reach the caller as the
        // failure signal.
        PhotosService.upload(
            api,
            masterKeyB64,
            UploadSource(bytes, item.displayName, item.mimeType, kind, createdAt),
            bindings,
            thumbnail,
        )
    }
}
