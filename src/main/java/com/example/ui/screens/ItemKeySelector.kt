/*
 * Maps a list index to the key computed from that item.
 */
package com.example.ui.screens

internal class ItemKeySelector(private val key: (Any?) -> Any, private val items: List<*>) : (Int) -> Any {
  override operator fun invoke(index: Int): Any = key(items[index])
}
