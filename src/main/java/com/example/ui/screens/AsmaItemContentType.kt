/*
 * Turns a per-item content-type function into a lookup by index over a fixed list; an index
 * outside the list throws.
 */
package com.example.ui.screens

/** Maps a list index to the content type of the item at that position. */
internal class AsmaItemContentType<T>(
    private val list: List<T>,
    private val contentType: (T) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(list[index])
}
