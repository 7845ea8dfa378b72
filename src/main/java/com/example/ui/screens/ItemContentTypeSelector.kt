/*
 * Maps a list index to the content type computed from the item at that index.
 */
package com.example.ui.screens

internal class ItemContentTypeSelector(
  private val contentType: (Any?) -> Any?,
  private val items: List<*>,
) : (Int) -> Any? {
  override operator fun invoke(index: Int): Any? = contentType(items[index])
}
