/*
 * Click handler of one knowledge card: writes the opposite of isExpanded under the entry's id in
 * the shared expandedCardIds map, so the card opens or closes.
 */
package com.example.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.domain.model.KnowledgeEntry

class ExpandToggle(
    private val expandedCardIds: SnapshotStateMap<String, Boolean>,
    private val entry: KnowledgeEntry,
    private val isExpanded: Boolean,
) : () -> Unit {
    override fun invoke() {
        expandedCardIds[entry.id] = !isExpanded
    }
}
