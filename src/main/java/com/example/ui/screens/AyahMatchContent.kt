/*
 * Draws one ayah search result as two lines spaced 4dp apart. The first is a gold label joining
 * the surah's Arabic name with the matched ayah number. The second is the ayah's Arabic text in
 * the Amiri font.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.ui.theme.NoorExtendedColors
import com.example.ui.theme.amiriFontFamily

internal class AyahMatchContent(
    private val match: AyahSearchMatch,
    private val colors: NoorExtendedColors,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(p1: ColumnScope) {
        // The ColumnScope receiver p1 is never used; a nested Column supplies its own
        // start-aligned layout.
        Column(
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            "${match.surah.nameArabic} • الآية ${match.ayah.numberInSurah}".let { txt ->
            Text(
                text = txt,
                color = colors.goldPrimary,
                style = MaterialTheme.typography.labelMedium,
            )
            }
            // Long ayahs are cut to two lines with an ellipsis, so every result keeps a bounded
            // height.
            match.ayah.arabicText.let { txt ->
            Text(
                text = txt,
                color = colors.textPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodyLarge.copy(fontFamily = amiriFontFamily),
            )
            }
        }
    }
}
