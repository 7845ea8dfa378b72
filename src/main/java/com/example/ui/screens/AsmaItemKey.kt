/*
 * Turns a per-item key function into a key lookup by index over a fixed list; an index outside the
 * list throws.
 */
package com.example.ui.screens

/** Maps a list index to the key of the item at that position. */
internal class AsmaItemKey<T>(
    private val list: List<T>,
    private val key: (T) -> Any
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(list[index])
}
