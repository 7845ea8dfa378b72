/*
 * Renders one entry of a lazy row of surahs as a filter chip that is always selected, looking the
 * surah up by the index the lazy list passes in. The chip shows the surah id, then a one-line
 * display name that ends in an ellipsis when too long, with a small star icon before them, all
 * tinted gold. Its click handler is built by surahIndexSurahClick from the surah and the last-read
 * surah and ayah, and is kept across recompositions.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.material.icons.rounded.Star
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.domain.model.Surah
import com.example.ui.theme.NoorExtendedColors

/**
 * Holds everything the item needs so a lazy list can call it as item content; as a data class, two
 * instances with equal fields compare equal.
 */
internal data class SurahIndexSurahChip(
    val items: List<Surah>,
    val noorColors: NoorExtendedColors,
    val lastReadSurahId: Int,
    val lastReadAyahNumber: Int,
    val onOpenSurah: (Int, Int) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must fall within items, otherwise List.get throws.
        val surah = items[index]
        val surahId = surah.id
        val chipColors =
            FilterChipDefaults.filterChipColors(
                selectedContainerColor = noorColors.goldPrimary.copy(alpha = 0.16f),
                selectedLabelColor = noorColors.goldPrimary,
                selectedLeadingIconColor = noorColors.goldPrimary,
            )
        val onSurahIndexSurahClick =
            remember(surah, lastReadSurahId, lastReadAyahNumber, onOpenSurah) {
                surahIndexSurahClick(
                    surah = surah,
                    lastReadSurahId = lastReadSurahId,
                    lastReadAyahNumber = lastReadAyahNumber,
                    onOpenSurah = onOpenSurah,
                )
            }
        androidx.compose.material3.FilterChip(
            modifier = Modifier.testTag("quick_fav_surah_$surahId"),
            selected = true,
            onClick = onSurahIndexSurahClick,
            label = {
                androidx.compose.foundation.layout.Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "$surahId",
                        style =
                            MaterialTheme.typography.labelSmall.copy(
                                fontWeight = FontWeight.Bold,
                            ),
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = surahDisplayName(surah.nameArabic),
                        style = MaterialTheme.typography.labelLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            },
            leadingIcon = {
                Icon(
                    imageVector = filledStarIcon(),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                )
            },
            colors = chipColors,
        )
    }
}

/**
 * Opens the surah at the last-read ayah when it is the last-read surah, otherwise at ayah 1.
 */
private fun surahIndexSurahClick(
    surah: Surah,
    lastReadSurahId: Int,
    lastReadAyahNumber: Int,
    onOpenSurah: (Int, Int) -> Unit,
): () -> Unit = {
    onOpenSurah(surah.id, if (surah.id == lastReadSurahId) lastReadAyahNumber else 1)
}

/**
 * Short chip label: the surah name without its leading "سورة " word.
 */
internal fun surahDisplayName(nameArabic: String): String = nameArabic.removePrefix("سورة ").trim()

private fun filledStarIcon(): androidx.compose.ui.graphics.vector.ImageVector =
    androidx.compose.material.icons.Icons.Rounded.Star
