/*
 * Renders one juz number of a lazy row as an emerald-tinted chip that is selected when the number
 * equals the shared selectedJuz state. The click handler is built by juzChipClick from the juz and
 * that state, and the label comes from juzChipLabel.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.example.ui.theme.NoorExtendedColors

private data class SurahIndexJuzChip(
    val items: List<Int>,
    val noorColors: NoorExtendedColors,
    val selectedJuz: MutableIntState,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val juz = items[index]
        // Reading intValue during composition makes the chip recompose when the selected juz
        // changes.
        val selected = selectedJuz.intValue == juz
        val chipColors =
            FilterChipDefaults.filterChipColors(
                selectedContainerColor = noorColors.emeraldAccent.copy(alpha = 0.22f),
                selectedLabelColor = noorColors.emeraldAccent,
            )
        val onJuzChipClick = remember(juz) { juzChipClick(juz, selectedJuz) }
        FilterChip(
            modifier = Modifier.testTag("juz_chip_$juz"),
            selected = selected,
            onClick = onJuzChipClick,
            label = { juzChipLabel(juz) },
            colors = chipColors,
        )
    }
}

/**
 * Click handler that writes the chip's juz into the shared selection.
 */
private fun juzChipClick(juz: Int, selectedJuz: MutableIntState): () -> Unit = {
    selectedJuz.intValue = juz
}

/**
 * Chip label: the juz number in Arabic-Indic digits.
 */
@Composable
private fun juzChipLabel(juz: Int) {
    androidx.compose.material3.Text(
        text = "جزء ${com.example.domain.engine.QuranSearchHelper.toArabicIndicDigits(juz)}",
        style = androidx.compose.material3.MaterialTheme.typography.labelLarge,
    )
}
