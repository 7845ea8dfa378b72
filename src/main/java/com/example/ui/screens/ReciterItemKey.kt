/*
 * Turns a per-reciter key function into an index-based lookup. The index must lie within items, or
 * the list access throws.
 */
package com.example.ui.screens

import com.example.domain.model.Reciter

/** Maps an item index to the key of the reciter at that index. */
private class ReciterItemKey(private val key: (Reciter) -> Any, private val items: List<Reciter>) :
    (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
