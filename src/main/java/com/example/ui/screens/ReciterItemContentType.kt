/*
 * Turns a per-reciter content-type function into an index-based lookup. An index outside items
 * throws from the list access, and a null result is passed through unchanged.
 */
package com.example.ui.screens

import com.example.domain.model.Reciter

/** Maps an item index to the content type of the reciter at that index. */
private class ReciterItemContentType(
    private val contentType: (Reciter) -> Any?,
    private val items: List<Reciter>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
