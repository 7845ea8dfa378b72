/*
 * One duration choice of the mihrab's dusk timer: a chip showing the minutes, or an open-session
 * label for 0, highlighted when it is the chosen duration.
 */
package com.example.ui.screens

import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.example.ui.theme.NoorExtendedColors

@Composable
internal fun DuskTimerOption(
    durationMinutes: Int,
    isSelected: Boolean,
    colors: NoorExtendedColors,
    onSelected: () -> Unit
) {
    FilterChip(
        selected = isSelected,
        onClick = onSelected,
        label = { Text(if (durationMinutes == 0) "بلا مؤقت" else "$durationMinutes دقيقة") },
        modifier = Modifier.testTag("mihrab_timer_$durationMinutes"),
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = colors.goldPrimary.copy(alpha = 0.2f),
            selectedLabelColor = colors.goldPrimary,
            labelColor = colors.textPrimary
        )
    )
}
