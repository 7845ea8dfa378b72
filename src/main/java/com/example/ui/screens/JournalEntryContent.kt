/*
 * The body of one journal timeline card: the mood badge and Hijri date beside a delete button,
 * then the entry's title and text. Deleting goes back through onDeleteJournalEntry with the entity.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.local.JournalEntryEntity
import com.example.domain.model.ReflectionMood
import com.example.ui.components.LuminousPillBadge
import com.example.ui.theme.NoorExtendedColors
import com.example.ui.theme.amiriFontFamily

/**
 * Emits one row and two lines of text straight into the caller's layout, with no container of its
 * own, so the caller decides how they stack. The mood arrives as its own parameter rather than
 * being read from the entity, and every colour comes from noorColors. Nothing is held in state;
 * the only output is the delete callback, which receives the same entity that was drawn.
 */
@Composable
internal fun journalEntryContent(
    entity: JournalEntryEntity,
    noorColors: NoorExtendedColors,
    onDeleteJournalEntry: (JournalEntryEntity) -> Unit,
    mood: ReflectionMood,
) {
    // SpaceBetween pushes the badge-and-date group to one end of the full width and the delete
    // button to the other.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            LuminousPillBadge(text = mood.labelArabic)
            Text(text = entity.hijriDate, color = noorColors.textSecondary, style = MaterialTheme.typography.labelSmall)
        }
        // The tag carries the entity id, so each card's delete button has its own tag; for
        // example, id 7 gives journal_delete_7.
        IconButton(
            onClick = { onDeleteJournalEntry(entity) },
            modifier = Modifier.testTag("journal_delete_${entity.id}"),
        ) {
            Icon(imageVector = Icons.Rounded.DeleteOutline, contentDescription = "حذف الخاطرة", tint = noorColors.textSecondary)
        }
    }
    // titleMedium is copied with only the font family swapped to Amiri, so the theme's size and
    // weight stay.
    Text(
        text = entity.title,
        color = noorColors.goldPrimary,
        style = MaterialTheme.typography.titleMedium.copy(fontFamily = amiriFontFamily),
    )
    Text(text = entity.body, color = noorColors.textPrimary, style = MaterialTheme.typography.bodyMedium)
}
