/*
 * Binds the item list to the key lambda so callers pass only an index, and each call looks the
 * item up again.
 */
package com.example.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Fournit la clé d'un élément à partir de son index, via la lambda `key`.
 */
internal class NoorSegmentedTabsItemKey(
    private val key: (index: Int, item: Pair<String, ImageVector?>) -> Any,
    private val items: List<Pair<String, ImageVector?>>,
) : (Int) -> Any {
    /**
     * An index outside the list throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
