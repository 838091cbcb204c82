/*
 * Declaration order sets each constant's ordinal and its position in entries.
 */
package cloud.bradalin.photos.ui

/** ライブラリのフィルタ。 */
enum class LibraryFilter {
    ALL,
    FAVORITES,
    ARCHIVE,
}
