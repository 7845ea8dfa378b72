/*
 * Maps every index to a null content type, but still reads items[index], so an out-of-range index
 * throws.
 */
package com.example.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

internal class NoorSegmentedTabsItemContentType(
    private val items: List<Pair<String, ImageVector?>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        @Suppress("UNUSED_EXPRESSION") items[index]
        return null
    }
}
