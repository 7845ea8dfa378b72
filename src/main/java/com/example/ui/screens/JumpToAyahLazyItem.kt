/*
 * Renders one tappable circular chip per ayah number for a lazy list, finding the number by index
 * in items. A tap reports that number through onJumpToAyah and then calls onDismiss. The chip
 * whose number equals currentAyahNumber gets the goldPrimary fill instead of glassSurface.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.example.ui.theme.NoorExtendedColors

@Suppress("FunctionName", "UnusedVariable")
internal class JumpToAyahLazyItem(
    private val items: List<Int>,
    private val currentAyahNumber: Int,
    private val noorColors: NoorExtendedColors,
    private val onJumpToAyah: (Int) -> Unit,
    private val onDismiss: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or this lookup throws; for example, items [5, 6, 7]
        // with i = 1 gives ayah 6.
        val ayahNumber = items[i]
        val isCurrent = ayahNumber == currentAyahNumber
        // Keyed on all three captured values, so recompositions reuse one lambda until any of them
        // changes; the jump is reported before the dismiss.
        val onClick = remember(onJumpToAyah, ayahNumber, onDismiss) {
            {
                onJumpToAyah(ayahNumber)
                onDismiss()
            }
        }
        Surface(
            modifier = Modifier
                .minimumInteractiveComponentSize()
                .clip(CircleShape)
                .clickable(onClick = onClick),
            shape = CircleShape,
            color = if (isCurrent) noorColors.goldPrimary else noorColors.glassSurface,
            border = BorderStroke(0.8.dp, noorColors.glassBorder)
        ) {
            JumpToAyahChipContent(ayahNumber, currentAyahNumber, noorColors)
        }
    }
}

// Number label of one quick-jump chip; on the gold fill of the current ayah it uses onPrimary.
@Composable
private fun JumpToAyahChipContent(ayahNumber: Int, currentAyahNumber: Int, noorColors: NoorExtendedColors) {
    androidx.compose.material3.Text(
        text = ayahNumber.toString(),
        style = androidx.compose.material3.MaterialTheme.typography.labelMedium,
        color = if (ayahNumber == currentAyahNumber) androidx.compose.material3.MaterialTheme.colorScheme.onPrimary else noorColors.textPrimary,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp)
    )
}
