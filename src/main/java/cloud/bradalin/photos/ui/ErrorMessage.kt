/*
 * Holds a string resource id with its format arguments, which default to none.
 */
package cloud.bradalin.photos.ui

data class ErrorMessage(
    val resId: Int,
    val args: List<Any> = emptyList(),
)
