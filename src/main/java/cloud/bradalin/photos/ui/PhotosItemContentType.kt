/*
 * Adapts an item-based content-type lambda to index form through items[index].
 */
package cloud.bradalin.photos.ui

internal class PhotosItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
