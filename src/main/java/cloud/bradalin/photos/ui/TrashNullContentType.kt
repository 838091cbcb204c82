/*
 * Supplies one shared selector object that returns null for any item, whatever its type.
 */
package cloud.bradalin.photos.ui

// Default per-item selector that yields null for every item.
internal object TrashNullContentType : (Any?) -> Nothing? {
    /**
     * The Nothing? return type lets this fit any (Any?) -> Any? slot.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
