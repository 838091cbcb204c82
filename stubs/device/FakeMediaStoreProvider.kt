// Stand-in for the device's media library (MediaStore, authority "media"): images and videos the test adds, answered to queries and reads; only the test harness registers it.
package stubs.device

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Serves `content://media/external/{images,video}/media[/id]`: a query lists the items of that
 * collection (newest first) with the requested columns, and opening an item's uri reads its bytes.
 */
class FakeMediaStoreProvider : ContentProvider() {
    /** One media item; [video] says which collection it belongs to. */
    class Item(val id: Long, val name: String, val mime: String, val bytes: ByteArray, val dateAddedSec: Long, val video: Boolean)

    private val items = mutableListOf<Item>()

    /** Adds an item and returns its content uri. */
    fun add(name: String, mime: String, bytes: ByteArray, dateAddedSec: Long = System.currentTimeMillis() / 1000): Uri {
        val video = mime.startsWith("video/")
        val item = synchronized(items) { Item(items.size + 1L, name, mime, bytes, dateAddedSec, video).also { items += it } }
        val uri = ContentUris.withAppendedId(collection(video), item.id)
        // Reads are answered through Robolectric's resolver, which serves registered streams first.
        shadowOf(context!!.contentResolver).registerInputStreamSupplier(uri) { item.bytes.inputStream() }
        return uri
    }

    override fun onCreate(): Boolean = true

    /**
     * Selection, its arguments and sortOrder are ignored here, so every item of the collection
     * comes back newest first, whereas MediaStore applies them.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val columns = projection ?: arrayOf(
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED,
        )
        val cursor = MatrixCursor(columns)
        matching(uri).sortedByDescending { it.dateAddedSec }.forEach { item ->
            cursor.addRow(columns.map { column ->
                when (column) {
                    MediaStore.MediaColumns._ID -> item.id
                    MediaStore.MediaColumns.DISPLAY_NAME -> item.name
                    MediaStore.MediaColumns.MIME_TYPE -> item.mime
                    MediaStore.MediaColumns.SIZE -> item.bytes.size.toLong()
                    MediaStore.MediaColumns.DATE_ADDED -> item.dateAddedSec
                    else -> null
                }
            })
        }
        return cursor
    }

    override fun getType(uri: Uri): String? = matching(uri).singleOrNull()?.mime

    /** The items of the uri's collection, or the one item its last segment names. */
    private fun matching(uri: Uri): List<Item> {
        val video = uri.pathSegments.getOrNull(1) == "video"
        val id = uri.lastPathSegment?.toLongOrNull()
        return synchronized(items) { items.filter { it.video == video && (id == null || it.id == id) } }
    }

    /**
     * Inserts, deletes and updates throw in this provider, while MediaStore supports them.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = throw UnsupportedOperationException()
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException()

    companion object {
        /** Registers a fresh provider under the MediaStore authority of the Robolectric application. */
        fun register(): FakeMediaStoreProvider =
            Robolectric.setupContentProvider(FakeMediaStoreProvider::class.java, MediaStore.AUTHORITY)

        private fun collection(video: Boolean): Uri =
            if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }
}
