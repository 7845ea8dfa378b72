/*
 * Renders two parts of the Quran sanctuary screen: a summary of where reading last stopped, and a
 * juz picker. Both read surah metadata from Surah and get positions from QuranSearchHelper: the
 * juz that holds the last-read ayah, and the surah id and ayah where a chosen juz starts. The
 * caller owns the juz selection as a MutableIntState. Tapping a chip writes to it, which
 * recomputes the start location and its surah, and the card passes that pair to onGoToJuz.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.MenuBook
import androidx.compose.material.icons.rounded.Bookmark
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.domain.engine.QuranSearchHelper
import com.example.domain.model.Surah
import com.example.ui.components.LuminousPillBadge
import com.example.ui.components.SanctuaryCard
import com.example.ui.theme.NoorExtendedColors

// Card body for the last-read surah: name, stopping ayah and its juz.
@Composable
private fun sanctuaryCardBody(surah: Surah,lastReadAyah: Int,colors: NoorExtendedColors) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween

    ){
        // The weight lets the text column take all space the fixed 32dp icon leaves, so long surah
        // names push against the icon rather than past it.
        Column(modifier = Modifier.weight(1f)) {
            LuminousPillBadge(
                text = "متابعة التلاوة الأخيرة",
                icon = Icons.Rounded.Bookmark,
            )
            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = surah.nameArabic,
                color = colors.textPrimary,
                style = MaterialTheme.typography.headlineLarge,
            )
            // The juz is looked up on every recomposition from the surah id and ayah number, so it
            // stays correct whenever lastReadAyah changes.
            Text(
                text = "توقفت عند الآية $lastReadAyah • الجزء ${QuranSearchHelper.lookupJuzForAyah(surah.id, lastReadAyah)}",
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        Icon(
            imageVector = Icons.AutoMirrored.Rounded.MenuBook,
            contentDescription = "فتح السورة",
            tint = colors.goldPrimary,
            modifier = Modifier.size(32.dp)
        )
    }
}

// Juz panel: a row of juz chips and a card that opens the start of the chosen juz.
@Composable
private fun juzPanel(
    colors: NoorExtendedColors, surahs: List<Surah>,
    onGoToJuz: (Int, Int) -> Unit, selectedJuz: MutableIntState, contentVisibilityScope: AnimatedVisibilityScope
){


    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Horizontal row of juz chips
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Keys are the juz numbers themselves, which are unique and stable. A click writes
            // straight into the caller's state, so the selection is shared with the caller and
            // drives the card below.
            items((1..30).toList(), key = { it }) { juz ->
                LuminousPillBadge(
                    text = "جزء $juz",
                    modifier = Modifier
                        .clickable { selectedJuz.intValue = juz },
                )
            }
        }

        // The starting position card
        val start = remember(selectedJuz.intValue) {
            // The result is used as a pair: first is a surah id, second an ayah number. It is
            // recomputed only when the selected juz changes.
            QuranSearchHelper.juzStartLocation(selectedJuz.intValue)
        }
        // The lookup is null when no surah in the list has that id, for example while surahs is
        // still empty.
        val startSurah = remember(start.first, surahs) { surahs.find { it.id == start.first } }
        // Returning from the Column lambda skips only the card, so the chip row still shows when
        // the start surah is missing.
        startSurah ?: return@Column
        // The click forwards the same surah id and ayah shown in the card, so the destination
        // always matches the label.
        SanctuaryCard(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("open_juz_start_button"),
            onClick = { onGoToJuz(start.first, start.second) },
            true
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Column {
                    Text(
                        text = "بداية الجزء ${selectedJuz.intValue}",
                        color = colors.goldPrimary,
                        style = MaterialTheme.typography.labelMedium
                    )
                    // The early return above guarantees startSurah is non-null here.
                    val nameArabic = startSurah.nameArabic
                    Text(
                        text = "$nameArabic - آية ${start.second}",
                        color = colors.textPrimary,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // AutoMirrored icons flip with the layout direction, so the arrow points the
                // reading way in right-to-left layouts.
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                    contentDescription = "الانتقال",
                    tint = colors.goldPrimary
                )
            }
        }
    }
}
