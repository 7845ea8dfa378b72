/*
 * Builds the items of a lazy list that shows one surah, as an extension on LazyListScope that a
 * reader screen calls inside its list. The list order is always the same: an optional bismillah
 * header, then either an empty notice, mushaf page chunks or one card per ayah, then a footer to
 * move to the neighbouring surahs. Reading position, selection, highlighting and the sheet targets
 * are held by the caller as snapshot maps and MutableState values that this code reads and writes.
 * The mushaf path hands each chunk to mushafPageChunk, and the plain path hands each ayah to
 * AyahCard.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.domain.engine.QuranSearchHelper
import com.example.domain.model.AudioPlaybackStatus
import com.example.domain.model.Ayah
import com.example.domain.model.RecitationState
import com.example.domain.model.Surah
import com.example.ui.components.SanctuaryCard
import com.example.ui.theme.NoorExtendedColors
import com.example.ui.theme.quranVerseTextStyle
import kotlinx.coroutines.CoroutineScope

// Fills the surah reader's lazy list: the bismillah header, the empty-state notice, the mushaf
// pages or the plain ayah list, and the previous and next surah navigation footer.
private fun LazyListScope.surahLazyContent(
    surah: Surah,
    useMushafLayout: Boolean,
    cachedChunks: List<List<Ayah>>,
    fontSize: Float,
    colors: NoorExtendedColors,
    recitationState: RecitationState,
    mushafVisitedPages: SnapshotStateMap<Int, Boolean>,
    mushafVisitedJuz: SnapshotStateMap<Int, Boolean>,
    selectedAyahs: Set<Int>,
    visitedAyahs: SnapshotStateMap<Int, Boolean>,
    highlightedAyah: MutableState<Int?>,
    scrollToAyahIndex: MutableState<Int?>,
    onAyahLongPress: (Ayah) -> Unit,
    onPlayAyah: (Int, Int) -> Unit,
    autoPlayAyah: MutableState<Int?>,
    onAyahVisible: (Ayah) -> Unit,
    context: Context,
    coroutineScope: CoroutineScope,
    onAyahAction: (String, Ayah, Surah, Context, CoroutineScope) -> Unit,
    showTajweed: Boolean,
    tafsirAyah: MutableState<Ayah?>,
    bookmarkAyah: MutableState<Ayah?>,
    noteAyah: MutableState<Ayah?>,
    allSurahs: List<Surah>,
    onSurahClick: (Int, Int) -> Unit
) {
    // The fixed key keeps the header's identity stable across recompositions, so scroll position
    // isn't lost when the header is added or removed.
    if (surah.hasBismillah) {
        item(key = "bismillah") {
            SanctuaryCard(
                modifier = Modifier.fillMaxWidth(),
                highlighted = true
            ) {
                // The header is drawn 2 larger than the verse size, so a fontSize of 20 gives 22.
                Text(
                    text = "بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ",
                    modifier = Modifier.fillMaxWidth(),
                    style = quranVerseTextStyle(fontSize + 2f),
                    color = colors.goldPrimary,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
    // An empty ayah list wins over the layout flag, so the mushaf branch never runs with no ayahs.
    // The footer below is still added after this fixed Arabic notice, whose test tag lets tests
    // find it.
    if (surah.ayahs.isEmpty()) {
        item {
            Text(
                text = "تعذر عرض آيات هذه السورة حالياً. أغلق المصحف ثم افتحه مجدداً.",
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("quran_empty_ayahs"),
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center
            )
        }
    } else if (useMushafLayout) {
        // There is one item per cached chunk. Keys come from the chunk index, so they stay unique
        // but move with the chunk order rather than with the ayahs inside.
        items(
            count = cachedChunks.size,
            key = { "mushaf_chunk_$it" }
        ) { chunkIndex ->
            val chunkAyahs = cachedChunks[chunkIndex]
            // first() throws on an empty chunk, so every chunk in cachedChunks must hold at least
            // one ayah. The juz of the chunk's opening ayah stands for the whole chunk.
            val juzChunk = QuranSearchHelper.lookupJuzForAyah(surah.id, chunkAyahs.first().numberInSurah)
            // Takes the first ayah in the chunk that matches the recitation. The surah check stops
            // a match on the same ayah number in another surah, and any status except IDLE counts.
            // For example, surah 2, ayah 5, not IDLE, against a chunk of ayahs 1 to 7 finds ayah
            // 5.
            val playingInChunk = chunkAyahs.firstOrNull { ayah ->
                recitationState.surahId == surah.id &&
                    recitationState.ayahNumber == ayah.numberInSurah &&
                    recitationState.status != AudioPlaybackStatus.IDLE
            }

            // The whole page card lights up while any of its ayahs is being recited.
            SanctuaryCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("mushaf_page_chunk_$chunkIndex"),
                highlighted = playingInChunk != null
            ) {
                // The arguments are positional, so their order must match mushafPageChunk's
                // parameters. The last one is the innermost receiver in scope inside the card's
                // content lambda.
                mushafPageChunk(
                    surah,
                    chunkIndex,
                    mushafVisitedPages,
                    fontSize,
                    mushafVisitedJuz,
                    juzChunk,
                    playingInChunk,
                    colors,
                    chunkAyahs,
                    recitationState,
                    selectedAyahs,
                    visitedAyahs,
                    highlightedAyah,
                    scrollToAyahIndex,
                    onAyahLongPress,
                    this
                )
            }
        }
    } else {
        // Items are keyed by numberInSurah, so ayah numbers must be unique within a surah. Lazy
        // lists reject duplicate keys, and animateItem relies on these keys staying stable.
        items(
            items = surah.ayahs,
            key = { it.numberInSurah }
        ) { ayah ->
            val isPlaying = recitationState.surahId == surah.id &&
                    recitationState.ayahNumber == ayah.numberInSurah &&
                    recitationState.status != AudioPlaybackStatus.IDLE
            // isPlaying follows the same rule as the mushaf chunks. The memorized flag only checks
            // whether the key exists, so a false value still counts. The tafsir, bookmark and note
            // callbacks only store the ayah in their state holders for whatever observes them.
            // onPlay passes its two values through unchanged.
            AyahCard(
                ayah = ayah,
                surahId = surah.id,
                isPlaying = isPlaying,
                isSelectedForSharing = ayah.numberInSurah in selectedAyahs,
                isDuasMemorized = visitedAyahs.containsKey(ayah.numberInSurah),
                arabicTextSize = fontSize,
                colors = colors,
                showTajweed = showTajweed,
                onCardClick = { onAyahVisible(ayah) },
                onPlay = { a, idx -> onPlayAyah(a, idx) },
                onLongPress = { onAyahLongPress(ayah) },
                onAction = { action -> onAyahAction(action, ayah, surah, context, coroutineScope) },
                onTafsir = { tafsirAyah.value = ayah },
                onBookmark = { bookmarkAyah.value = ayah },
                onNote = { noteAyah.value = ayah },
                modifier = Modifier.animateItem(),
                highlighted = ayah.numberInSurah == highlightedAyah.value,
                autoPlay = autoPlayAyah.value == ayah.numberInSurah
            )
        }
    }
        // This item is added after every branch, including the empty notice, so the footer always
        // ends the list.
        item(key = "surah_footer_nav") {
            // Neighbours are found by id minus and plus one with a scan of allSurahs. Surah 1 has
            // no previous button, a surah with no id above it has no next button, and an empty
            // allSurahs shows neither.
            val previousSurah = allSurahs.firstOrNull { it.id == surah.id - 1 }
            val nextSurah = allSurahs.firstOrNull { it.id == surah.id + 1 }
            // Each button takes weight 1f, so two buttons split the row evenly and a lone button
            // fills it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Moving back always opens the previous surah at ayah 1, not at its end.
                if (previousSurah != null) {
                    OutlinedButton(
                        onClick = { onSurahClick(previousSurah.id, 1) },
                        modifier = Modifier
                            .weight(1f)
                            .minimumInteractiveComponentSize()
                            .testTag("prev_surah_button"),
                        shape = CircleShape,
                        border = androidx.compose.foundation.BorderStroke(1.dp, colors.glassBorder)
                    ) {
                        // The icon has no content description because the surah name in the button
                        // already labels it. The auto-mirrored arrow flips in right-to-left
                        // layouts.
                        Icon(
                            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(
                            text = previousSurah.nameArabic,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                // The next button is filled with the gold colour while the previous one is only
                // outlined, and its text comes before the arrow, mirroring the previous button's
                // order.
                if (nextSurah != null) {
                    Button(
                        onClick = { onSurahClick(nextSurah.id, 1) },
                        modifier = Modifier
                            .weight(1f)
                            .minimumInteractiveComponentSize()
                            .testTag("next_surah_button"),
                        shape = CircleShape,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colors.goldPrimary,
                            contentColor = MaterialTheme.colorScheme.onPrimary
                        )
                    ) {
                        Text(
                            text = nextSurah.nameArabic,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Spacer(Modifier.width(6.dp))
                        Icon(
                            imageVector = Icons.AutoMirrored.Rounded.ArrowForward,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                }
            }
        }
    }
