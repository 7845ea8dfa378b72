/*
 * Draws one row of name cards, each given an equal share of the width by weight 1f. Favorite
 * status comes from whether the entry's id is in favoriteIds. Tapping a card stores its entry in
 * the shared inspectedName state. The toggle callback is passed down unchanged to each card's
 * content.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.local.AsmaAllahEntry
import com.example.ui.components.SanctuaryCard
import com.example.ui.theme.NoorExtendedColors

// ─── Item Renderers ───────────────────────────────────────────────────────────

@Composable
internal fun AsmaRowItem(
    rowEntries: List<AsmaAllahEntry>,
    favoriteIds: Set<Int>,
    inspectedName: MutableState<AsmaAllahEntry?>,
    noorColors: NoorExtendedColors,
    onToggleFavorite: (Int) -> Unit
) {
    // Top alignment keeps cards of different heights level at their top edges.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        for (entry in rowEntries) {
            // This value is worked out once and passed to both the card and its content, so they
            // always agree.
            val isFavorite = entry.id in favoriteIds
            SanctuaryCard(
                modifier = Modifier
                    .weight(1f)
                    .testTag("asma_card_${entry.id}"),
                onClick = { inspectedName.value = entry },
                selected = isFavorite,
                cornerRadius = 22.dp,
                content = {
                    AsmaCardContent(
                        name = entry,
                        noorColors = noorColors,
                        onToggleFavorite = onToggleFavorite,
                        isFavorite = isFavorite
                    )
                }
            )
        }
        // A lone entry keeps half the row width instead of stretching across it
        if (rowEntries.size == 1) {
            Spacer(Modifier.weight(1f))
        }
    }
}
