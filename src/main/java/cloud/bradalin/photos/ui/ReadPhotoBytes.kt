/*
 * Reads every byte behind the content URI and closes the stream; a null stream throws
 * IllegalStateException("unreadable_uri").
 */
package cloud.bradalin.photos.ui

import android.content.ContentResolver
import android.net.Uri

internal class ReadPhotoBytes(
    private val resolver: ContentResolver,
    private val uri: Uri,
) {
    suspend fun run(): ByteArray =
        resolver.openInputStream(uri)?.use { it.readBytes() }
            ?: error("unreadable_uri")
}
