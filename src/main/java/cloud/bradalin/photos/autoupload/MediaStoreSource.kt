/*
 * Queries the image and video collections separately, concatenates both in full, then sorts the
 * merged list by added time and keeps the first limit items. Each collection's query catches its
 * own failure, so one collection failing still lets the other contribute.
 */
package cloud.bradalin.photos.autoupload

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * The real [MediaSource]: enumerates the device's images + videos via MediaStore,
 * newest-first, capped at the caller's limit. Read-only; a failed query yields
 * whatever was collected so far.
 */
class MediaStoreSource(
    private val context: Context,
) : MediaSource {
    /**
     * A zero or negative limit returns at once, before the resolver is touched.
     */
    override suspend fun recentMedia(limit: Int): List<MediaItem> {
        if (limit <= 0) return emptyList()
        val resolver = context.applicationContext.contentResolver
        // Neither query is capped, so both collections are read in full; with limit 5, three
        // images and four videos give seven items, and the five newest are kept.
        return mutableListOf<MediaItem>().apply {
            this += query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            this += query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        }.sortedByDescending { it.dateAddedSec }.take(limit)
    }

    private fun query(
        resolver: ContentResolver,
        collection: Uri,
    ): List<MediaItem> {
        val projection =
            arrayOf(
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_ADDED,
            )
        val out = mutableListOf<MediaItem>()
        runCatching {
            resolver.query(collection, projection, null, null, "${MediaStore.MediaColumns.DATE_ADDED} DESC")?.use { c ->
                val idC = c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                // A missing column throws here and is caught by runCatching, so that collection
                // adds nothing.
                val nameC = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                val typeC = c.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)
                val sizeC = c.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)
                val dateC = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)
                while (c.moveToNext()) {
                    val id = c.getLong(idC)
                    // The row id becomes both the item's id, which the worker matches against its
                    // uploaded set, and the suffix of the URI later opened for reading.
                    out +=
                        MediaItem(
                            id = id.toString(),
                            uriString = ContentUris.withAppendedId(collection, id).toString(),
                            displayName = c.getString(nameC) ?: "photo",
                            mimeType = c.getString(typeC) ?: "application/octet-stream",
                            sizeBytes = c.getLong(sizeC),
                            dateAddedSec = c.getLong(dateC),
                        )
                }
            }
        }
        return out
    }
}
