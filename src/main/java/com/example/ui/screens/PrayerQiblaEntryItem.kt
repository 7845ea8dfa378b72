/*
 * Renders one prayer time entry as a fixed-width, rounded card in a lazy list. The card's fill and
 * border come from the shared extended colors, chosen by whether the entry is the next prayer.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.domain.model.PrayerTimeEntry
import com.example.ui.theme.NoorExtendedColors

// Item content for one prayer time; the next prayer is highlighted in gold.
internal class PrayerQiblaEntryItem(
    private val items:        List<PrayerTimeEntry>,
    private val noorColors:   NoorExtendedColors
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val entry = items[index]
        // The next prayer gets a translucent gold fill and a thicker 1.3.dp gold border. Every
        // other entry gets the glass surface and a 0.75.dp glass border.
        Surface(
            modifier        = Modifier.width(102.dp),
            shape           = RoundedCornerShape(22.dp),
            color           = if (entry.isNext) noorColors.goldPrimary.copy(alpha = 0.22f) else noorColors.glassSurface,
            border          = BorderStroke(if (entry.isNext) 1.3.dp else 0.75.dp, if (entry.isNext) noorColors.goldPrimary else noorColors.glassBorder)
        ) {
            PrayerQiblaEntryContent(entry, noorColors)
        }
    }
}
