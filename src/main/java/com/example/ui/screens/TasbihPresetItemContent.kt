/*
 * Draws one 220 dp selectable card per list index, with the item cast to DhikrPreset. Clicking a
 * card passes its preset to onSelectPreset, and presetCardContent draws the card body with the
 * given colours.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.domain.model.DhikrPreset
import com.example.ui.components.SanctuaryCard
import com.example.ui.theme.NoorExtendedColors

private class TasbihPresetItemContent(
    private val items: List<*>,
    private val activePreset: DhikrPreset,
    private val onSelectPreset: (DhikrPreset) -> Unit,
    private val noorColors: NoorExtendedColors,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val preset = items[index] as DhikrPreset
        // Matching is by id, so any preset sharing the active id is shown as selected.
        val isSel = preset.id == activePreset.id
        SanctuaryCard(
            modifier = Modifier
                .width(220.dp)
                .testTag("dhikr_preset_${preset.id}"),
            onClick = remember(onSelectPreset, preset) { { onSelectPreset(preset) } },
            selected = isSel,
        ) {
            presetCardContent(preset, noorColors)
        }
    }
}
