/*
 * Body of a prayer time card: the prayer's Arabic name above its time.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.domain.model.PrayerTimeEntry
import com.example.ui.theme.NoorExtendedColors

/**
 * Both lines are centred across the full width, with 12 dp of padding above and below and none at
 * the sides.
 */
@Composable
internal fun PrayerQiblaEntryContent(entry: PrayerTimeEntry, noorColors: NoorExtendedColors) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The label turns gold only for the entry whose isNext flag is set; the schedule decides
        // that flag, not this composable.
        Text(
            text = entry.key.nameArabic,
            style = MaterialTheme.typography.labelLarge,
            color = if (entry.isNext) noorColors.goldPrimary else noorColors.textSecondary
        )
        // The entry's formattedTime is shown as it is, so no clock or locale formatting happens
        // here.
        Text(
            text = entry.formattedTime,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = noorColors.textPrimary
        )
    }
}
