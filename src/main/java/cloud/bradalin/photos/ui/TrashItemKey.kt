/*
 * Adapts an item-based key lambda to index form, as PhotosItemKey does.
 */
package cloud.bradalin.photos.ui

internal class TrashItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
