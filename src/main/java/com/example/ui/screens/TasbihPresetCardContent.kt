/*
 * Body of a dhikr preset card: the Arabic text, its virtue and its source.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.domain.model.DhikrPreset
import com.example.ui.theme.NoorExtendedColors
import com.example.ui.theme.amiriFontFamily

/**
 * Adds three texts to the caller's Column: the dhikr, its virtue and its source. Being a
 * ColumnScope extension, it leaves spacing and alignment to that Column.
 */
@Composable
internal fun ColumnScope.presetCardContent(preset: DhikrPreset, noorColors: NoorExtendedColors) {
    // Only the font family changes to Amiri, and titleMedium keeps its size and weight. So the
    // dhikr stays in Amiri whichever UI font NoorTypography was built with.
    Text(
        text = preset.textArabic,
        style = MaterialTheme.typography.titleMedium.copy(fontFamily = amiriFontFamily),
        color = noorColors.goldPrimary,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis
    )
    // The only gap is between the text and its virtue; the source follows the virtue directly.
    Spacer(modifier = Modifier.height(4.dp))
    Text(
        text = preset.virtueArabic,
        style = MaterialTheme.typography.bodySmall,
        color = noorColors.textSecondary,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis
    )
    // With no maxLines, a long source wraps in full and makes the card taller.
    Text(
        text = preset.sourceArabic,
        style = MaterialTheme.typography.labelSmall,
        color = noorColors.emeraldAccent
    )
}
