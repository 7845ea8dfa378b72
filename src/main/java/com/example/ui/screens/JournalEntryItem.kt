/*
 * Draws one row of a lazy journal timeline, with a gold dot and connector line on the left and a
 * card holding the entry's content on the right. The list calls invoke with each item index.
 * invoke reads the entity at that index, resolves its mood, and passes the entity, mood, colors
 * and delete callback to journalEntryContent.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.data.local.JournalEntryEntity
import com.example.domain.model.ReflectionMood
import com.example.ui.components.SanctuaryCard
import com.example.ui.theme.NoorExtendedColors

class JournalEntryItem(
    private val items: List<JournalEntryEntity>,
    private val noorColors: NoorExtendedColors,
    private val journalEntries: List<JournalEntryEntity>,
    private val onDeleteJournalEntry: (JournalEntryEntity) -> Unit,
) {
    @Composable
    operator
    fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or this throws.
        val entity = items[i]
        // Matches the stored moodKey against the enum constant names; a missing or unrecognised
        // key falls back to CONTEMPLATION.
        val mood = ReflectionMood.entries.firstOrNull { it.name == entity.moodKey }
            ?: ReflectionMood.CONTEMPLATION
        // IntrinsicSize.Min sizes the row to its tallest child, the card, so the timeline column's
        // fillMaxHeight and the connector's weight can stretch to the card's height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Timeline dot + connector between entries
            Column(
                modifier = Modifier.fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Pushes the dot down 18dp so it sits near the top of the card rather than at its
                // edge.
                Spacer(Modifier.height(18.dp))
                Box(
                    Modifier
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(noorColors.goldPrimary)
                )
                // The connector is drawn for every index except journalEntries.lastIndex, so with
                // three entries, indices 0 and 1 get a line and index 2 does not.
                if (i < journalEntries.lastIndex) {
                    Box(
                        Modifier
                            .width(1.5.dp)
                            .weight(1f)
                            .padding(vertical = 4.dp)
                            .background(noorColors.subtleDivider)
                    )
                }
            }
            // weight(1f) gives the card all the width left after the timeline column and the 10dp
            // gap, and the tag uses the entity id.
            SanctuaryCard(
                modifier = Modifier
                    .weight(1f)
                    .testTag("journal_entry_${entity.id}"),
                cornerRadius = 22.dp
            ) {
                journalEntryContent(
                    entity = entity,
                    noorColors = noorColors,
                    onDeleteJournalEntry = onDeleteJournalEntry,
                    mood = mood
                )
            }
        }
    }
}
