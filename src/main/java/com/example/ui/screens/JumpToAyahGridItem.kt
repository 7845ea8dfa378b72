/*
 * Renders one fixed-height, rounded chip per ayah number for a lazy grid. It uses the same index
 * lookup and jump-then-dismiss tap as the list chip. The current ayah gets a translucent gold fill
 * and a gold border, and each chip carries a test tag built from its number.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.ui.theme.NoorExtendedColors

@Suppress("FunctionName", "UnusedVariable")
internal class JumpToAyahGridItem(
    private val items: List<Int>,
    private val currentAyahNumber: Int,
    private val noorColors: NoorExtendedColors,
    private val onJumpToAyah: (Int) -> Unit,
    private val onDismiss: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        val ayahNumber = items[i]
        val isCurrent = ayahNumber == currentAyahNumber
        // Remembered against its captured values, so recompositions reuse one lambda until the
        // ayah or either callback changes.
        val onClick = remember(onJumpToAyah, ayahNumber, onDismiss) {
            {
                onJumpToAyah(ayahNumber)
                onDismiss()
            }
        }
        Surface(
            modifier = Modifier
                .height(48.dp)
                .clip(RoundedCornerShape(14.dp))
                .clickable(onClick = onClick)
                .testTag("jump_grid_ayah_$ayahNumber"),
            shape = RoundedCornerShape(14.dp),
            color = if (isCurrent) noorColors.goldPrimary.copy(alpha = 0.25f) else noorColors.glassSurface,
            border = BorderStroke(0.8.dp, if (isCurrent) noorColors.goldPrimary else noorColors.glassBorder)
        ) {
            // Receives the precomputed isCurrent flag rather than currentAyahNumber.
            JumpToAyahGridChipContent(ayahNumber, isCurrent, noorColors)
        }
    }
}

// Centred ayah number of one grid chip; the current ayah is drawn in gold and bold.
@Composable
private fun JumpToAyahGridChipContent(ayahNumber: Int, isCurrent: Boolean, noorColors: NoorExtendedColors) {
    androidx.compose.foundation.layout.Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = androidx.compose.ui.Alignment.Center
    ) {
        androidx.compose.material3.Text(
            text = ayahNumber.toString(),
            style = androidx.compose.material3.MaterialTheme.typography.labelMedium,
            fontWeight = if (isCurrent) androidx.compose.ui.text.font.FontWeight.Bold else null,
            color = if (isCurrent) noorColors.goldPrimary else noorColors.textPrimary
        )
    }
}
