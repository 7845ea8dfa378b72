/*
 * Renders one card of the surah reader and the action bar for a selected ayah, using Jetpack
 * Compose. SanctuaryCardContent joins a card's ayahs into a single annotated text in which each
 * ayah is a clickable span. It records each ayah's start offset in the shared ayahOffsets map and
 * the measured layout in textLayouts, both keyed by cardIndex. Clicks write into the shared
 * selection and expansion state. SelectedAyahBar reads that selection back and turns menu choices
 * into pending state or onSurahAction calls, so opening sheets or sharing is left to whoever owns
 * those MutableStates.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.example.domain.engine.QuranSearchHelper
import com.example.domain.model.AudioPlaybackStatus
import com.example.domain.model.Ayah
import com.example.domain.model.RecitationState
import com.example.domain.model.Surah
import com.example.ui.components.LuminousPillBadge
import com.example.ui.theme.NoorExtendedColors
import com.example.ui.theme.quranVerseTextStyle

/**
 * Builds the card header and the combined verse text. The result depends on recitation, selection,
 * bookmarks and expansion, so any change to these rebuilds the whole string and its offsets.
 * expandedAyahs, ayahOffsets and textLayouts are shared with the caller and keyed per ayah or per
 * card.
 */
@Composable
private fun ColumnScope.SanctuaryCardContent(
    surah: Surah,
    cardIndex: Int,
    juzNumber: Int,
    recitingAyah: Ayah?,
    ayahs: List<Ayah>,
    recitation: RecitationState,
    bookmarkedKeys: Set<String>,
    expandedAyahs: SnapshotStateMap<Int, Boolean>,
    ayahOffsets: SnapshotStateMap<Int, Map<Int, Int>>,
    textLayouts: SnapshotStateMap<Int, TextLayoutResult>,
    showAllWords: MutableState<Boolean>,
    selectedAyah: MutableState<Int?>,
    fontSize: Float,
    colors: NoorExtendedColors,
    onAyahClick: (Int) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        LuminousPillBadge(text = "الجزء $juzNumber")
        // The label switches to the reciting ayah's number whenever recitingAyah is non-null. In
        // that case it also switches to gold and bold.
        Text(
            text = if (recitingAyah != null) {
                "تلاوة متصلة • آية ${recitingAyah.numberInSurah}"
            } else {
                "اضغط على أي آية للتفسير أو التلاوة"
            },
            style = MaterialTheme.typography.labelSmall,
            color = if (recitingAyah != null) colors.goldPrimary else colors.textSecondary,
            fontWeight = if (recitingAyah != null) FontWeight.Bold else FontWeight.Normal
        )
    }
    Spacer(modifier = Modifier.height(10.dp))

    // Start offset of each ayah inside the combined annotated text
    val ayahPositions = remember(cardIndex, surah.id) { mutableMapOf<Int, Int>() }
    ayahPositions.clear()
    val annotatedText = buildAnnotatedString {
        ayahs.forEachIndexed { index, ayah ->
            ayahPositions[ayah.numberInSurah] = length
            // An ayah counts as listening only for this surah and while playback is not IDLE, so a
            // paused ayah of this surah still counts.
            val isListeningAyah = recitation.surahId == surah.id &&
                recitation.ayahNumber == ayah.numberInSurah &&
                recitation.status != AudioPlaybackStatus.IDLE
            val isSelectedAyah = selectedAyah.value == ayah.numberInSurah
            // Bookmark keys use the "surahId:ayahNumber" form, the same form SelectedAyahBar
            // checks.
            val isBookmarked = bookmarkedKeys.contains("${surah.id}:${ayah.numberInSurah}")
            val isExpanded = expandedAyahs[ayah.numberInSurah] == true
            // Priority is listening, then selected, then bookmarked. A bookmarked ayah that is
            // also selected therefore shows the selected colour.
            val ayahTextColor = when {
                isListeningAyah -> colors.goldPrimary
                isSelectedAyah -> colors.goldSoft
                isBookmarked -> colors.emeraldAccent
                else -> colors.textPrimary
            }
            // Bookmarked ayahs get no background; only listening and selected ayahs are tinted.
            val ayahBg = when {
                isListeningAyah -> colors.goldPrimary.copy(alpha = 0.28f)
                isSelectedAyah -> colors.emeraldAccent.copy(alpha = 0.16f)
                else -> Color.Transparent
            }
            // While words are hidden, only the first two words of an unrevealed ayah are shown
            val displayText = if (showAllWords.value && !isExpanded && !isListeningAyah) {
                // Splitting is on single spaces. An ayah of one or two words still gets the
                // trailing dots appended.
                val words = ayah.arabicText.split(" ")
                words.take(2).joinToString(" ") + " ••••••"
            } else {
                ayah.arabicText
            }
            // Each ayah, including its number marker, is one clickable link span, so tapping the
            // marker also selects the ayah.
            withLink(
                LinkAnnotation.Clickable(
                    tag = "ayah_${ayah.numberInSurah}",
                    styles = TextLinkStyles(
                        style = SpanStyle(
                            color = ayahTextColor,
                            fontWeight = if (isListeningAyah) FontWeight.SemiBold else null,
                            background = ayahBg
                        )
                    ),
                    linkInteractionListener = {
                        if (showAllWords.value && !isExpanded) {
                            // Writing to the snapshot map triggers a rebuild in which this ayah is
                            // shown in full.
                            expandedAyahs[ayah.numberInSurah] = true
                        }
                        selectedAyah.value = ayah.numberInSurah
                        onAyahClick(ayah.numberInSurah)
                    }
                )
            ) {
                append(displayText)
                append(" ")
                withStyle(
                    style = SpanStyle(
                        color = colors.goldPrimary,
                        fontWeight = FontWeight.Bold,
                        background = ayahBg
                    )
                ) {
                    // The ayah number is converted to Arabic-Indic digits and wrapped between two
                    // fixed characters. It is styled separately in bold gold but keeps the ayah's
                    // background.
                    append("\uFD3F" + QuranSearchHelper.toArabicIndicDigits(ayah.numberInSurah) + "\uFD3E")
                }
            }
            // Two spaces go only between ayahs, so the text never ends with a separator.
            if (index < ayahs.lastIndex) append("  ")
        }
    }
    // Keyed on the built text, so offsets are republished only when the visible content changes. A
    // copy is stored, which keeps later clear() calls from touching the published map.
    LaunchedEffect(cardIndex, annotatedText.text) {
        ayahOffsets[cardIndex] = ayahPositions.toMap()
    }

    // Each layout pass replaces the stored layout for this card. Together with ayahOffsets, this
    // lets the caller use the same card index to work with character positions.
    Text(
        text = annotatedText,
        style = quranVerseTextStyle(fontSize),
        textAlign = TextAlign.Start,
        modifier = Modifier.fillMaxWidth(),
        onTextLayout = { textLayouts[cardIndex] = it }
    )
}

/**
 * Forwards the surah id with ayah 1, starting the action at the beginning of the surah.
 */
private fun onSurahPrimaryAction(onSurahAction: (surahId: Int, ayahNumber: Int) -> Unit, surah: Surah) {
    onSurahAction(surah.id, 1)
}

/**
 * Also forwards the surah id with ayah 1, the same call as the primary action.
 */
private fun onSurahSecondaryAction(onSurahAction: (surahId: Int, ayahNumber: Int) -> Unit, surah: Surah) {
    onSurahAction(surah.id, 1)
}

/**
 * Shows the selected ayah with play, bookmark, share and close controls. Nothing is drawn when no
 * ayah is selected.
 */
@Composable
private fun AnimatedVisibilityScope.SelectedAyahBar(
    selectedAyah: Ayah?,
    surah: Surah,
    bookmarkedKeys: Set<String>,
    recitation: RecitationState,
    onSurahAction: (surahId: Int, ayahNumber: Int) -> Unit,
    showMenu: MutableState<Boolean>,
    selectedAyahHolder: MutableState<Int?>,
    onClearSelection: () -> Unit,
    colors: NoorExtendedColors,
    showSheet: MutableState<Boolean>,
    pendingAyah: MutableState<Int?>,
    pendingShareAyah: MutableState<Int?>
) {
    selectedAyah ?: return
    // This uses the same "surahId:ayahNumber" key form as the card text, so a bookmarked ayah is
    // recognised in both places.
    val isBookmarked = bookmarkedKeys.contains("${surah.id}:${selectedAyah.numberInSurah}")

    Surface(
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, colors.goldPrimary.copy(alpha = 0.55f)),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .testTag("mushaf_selected_ayah_bar")
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "الآية ${selectedAyah.numberInSurah} • ${surah.name}",
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                    color = colors.goldPrimary
                )
                // Long ayahs are cut to one ellipsised line so the bar keeps a fixed height.
                Text(
                    text = selectedAyah.arabicText,
                    style = quranVerseTextStyle(16f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The same call is made whether the icon shows play or stop, so the callback decides
            // what the tap does.
            IconButton(
                onClick = { onSurahAction(surah.id, selectedAyah.numberInSurah) },
                modifier = Modifier.testTag("mushaf_ayah_play")
            ) {
                // Stop is shown only while this exact surah and ayah is PLAYING; a paused ayah
                // shows play.
                Icon(
                    imageVector = if (recitation.surahId == surah.id &&
                        recitation.ayahNumber == selectedAyah.numberInSurah &&
                        recitation.status == AudioPlaybackStatus.PLAYING
                    ) {
                        Icons.Default.Stop
                    } else {
                        Icons.Default.PlayArrow
                    },
                    contentDescription = "تلاوة",
                    tint = colors.goldPrimary
                )
            }
            Box {
                IconButton(onClick = { showMenu.value = true }) {
                    Icon(Icons.Default.MoreVert, contentDescription = "مزيد", tint = colors.textSecondary)
                }
                // The menu is open only while showMenu is true. Each item closes it before acting.
                DropdownMenu(expanded = showMenu.value, onDismissRequest = { showMenu.value = false }) {
                    DropdownMenuItem(
                        text = { Text("حفظ الآية") },
                        leadingIcon = { Icon(Icons.Default.Bookmark, null) },
                        onClick = {
                            showMenu.value = false
                            if (isBookmarked) {
                                // For an ayah that is already bookmarked, the choice is passed
                                // straight to onSurahAction without opening the sheet.
                                onSurahAction(surah.id, selectedAyah.numberInSurah)
                            } else {
                                // The pending ayah is set before the sheet flag, so the sheet can
                                // read which ayah to save as soon as it appears.
                                pendingAyah.value = selectedAyah.numberInSurah
                                showSheet.value = true
                            }
                        }
                    )
                    // Sharing only records the ayah number in pendingShareAyah; the actual share
                    // depends on whoever observes that state.
                    DropdownMenuItem(
                        text = { Text("مشاركة") },
                        leadingIcon = { Icon(Icons.Default.Share, null) },
                        onClick = {
                            showMenu.value = false
                            pendingShareAyah.value = selectedAyah.numberInSurah
                        }
                    )
                }
            }
            // Clearing the selection is entirely up to the caller; this bar does not reset
            // selectedAyahHolder itself.
            IconButton(onClick = onClearSelection) {
                Icon(Icons.Default.Close, contentDescription = "إغلاق التحديد", tint = colors.textSecondary)
            }
        }
    }
}
