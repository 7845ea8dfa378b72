/*
 * Composes one row of a lazy knowledge list: it looks up the entry at the index, derives its
 * bookmark and expansion state, and renders it as a SanctuaryCard that holds SanctuaryCardContent.
 * Expansion lives in the shared expandedCardIds map, keyed by entry id, and the card's click
 * handler is an ExpandToggle built from that map. Bookmarks are read from bookmarkedIds, while the
 * bookmark callback and the shared sharePayload state are passed on to the card content.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.example.domain.engine.ShareCardPayload
import com.example.domain.model.KnowledgeEntry
import com.example.ui.components.SanctuaryCard
import com.example.ui.theme.NoorExtendedColors

class EditorialKnowledgeItem(
    private val items: List<KnowledgeEntry>,
    private val bookmarkedIds: Set<String>,
    private val expandedCardIds: SnapshotStateMap<String, Boolean>,
    private val noorColors: NoorExtendedColors,
    private val onToggleBookmark: (KnowledgeEntry) -> Unit,
    private val sharePayload: MutableState<ShareCardPayload?>,
) : @Composable (
    LazyItemScope,
    Int,
) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val entry =
            items[
                index,
            ]
        val isBookmarked =
            entry.id in bookmarkedIds
        // A missing map key counts as collapsed, because only an explicit true expands the card.
        val isExpanded =
            expandedCardIds[entry.id] == true

        // The handler is rebuilt whenever the entry or its expansion state changes, so it always
        // captures the current isExpanded. Between such changes, recompositions reuse the same
        // instance.
        val onToggleExpanded =
            remember(
                entry,
                isExpanded,
            ) {
                val onToggleExpanded =
                    ExpandToggle(
                        expandedCardIds,
                        entry,
                        isExpanded,
                    )

                onToggleExpanded
            }

        // Bookmarked entries get the selected (pulsing gold) border. The test tag is knowledge_card_ plus the id, so
        // id 42 gives knowledge_card_42.
        SanctuaryCard(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .testTag("knowledge_card_" + entry.id),
            onClick = onToggleExpanded,
            selected = isBookmarked,
        ) {
            SanctuaryCardContent(
                entry = entry,
                colors = noorColors,
                isExpanded = isExpanded,
                onToggleBookmark = onToggleBookmark,
                sharePayload = sharePayload,
                isBookmarked = isBookmarked,
            )
        }
    }
}
