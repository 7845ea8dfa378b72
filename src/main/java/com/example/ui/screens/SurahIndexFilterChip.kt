/*
 * Renders one filter mode of a lazy row as a chip that is selected when the mode equals the shared
 * activeFilter state. The label is the mode's Arabic label, with a count added for the favorites
 * mode. The click handler is built by filterChipClick from the mode and that same state.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import com.example.ui.theme.NoorExtendedColors
import java.util.Locale

private data class SurahIndexFilterChip(
    val items: List<QuranFilterMode>,
    val favoriteSurahIds: Set<Int>,
    val noorColors: NoorExtendedColors,
    val activeFilter: MutableState<QuranFilterMode>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val mode = items[index]
        val selected = activeFilter.value == mode
        // With three favorite ids, the favorites label becomes its Arabic label followed by (3);
        // with no favorites the count is left off.
        val label =
            if (mode == QuranFilterMode.FAVORITES && favoriteSurahIds.isNotEmpty()) {
                "${mode.labelArabic} (${favoriteSurahIds.size})"
            } else {
                mode.labelArabic
            }
        val chipColors =
            FilterChipDefaults.filterChipColors(
                selectedContainerColor = noorColors.goldPrimary.copy(alpha = 0.22f),
                selectedLabelColor = noorColors.goldPrimary,
            )
        val onFilterChipClick =
            remember(mode.ordinal) {
                filterChipClick(
                    mode = mode,
                    activeFilter = activeFilter,
                )
            }
        FilterChip(
            modifier =
                Modifier.testTag("quran_filter_${mode.name.lowercase(Locale.ROOT)}"),
            selected = selected,
            onClick = onFilterChipClick,
            label = { filterChipLabel(label = label) },
            colors = chipColors,
        )
    }
}

/**
 * Semi-bold large label text used by every filter chip.
 */
@Composable
private fun filterChipLabel(label: String) {
    Text(
        text = label,
        style =
            MaterialTheme.typography.labelLarge.copy(
                fontWeight = FontWeight.SemiBold,
            ),
    )
}

/**
 * Click handler that writes the chip's mode into the shared filter state.
 */
private fun filterChipClick(mode: QuranFilterMode, activeFilter: MutableState<QuranFilterMode>): () -> Unit = {
    activeFilter.value = mode
}
