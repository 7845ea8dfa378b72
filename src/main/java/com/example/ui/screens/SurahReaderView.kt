/*
 * Renders the reading screen for one surah. It keeps remembered scroll, selection, highlight,
 * sheet and immersive-mode state, and drives a LazyColumn that shows either one ayah per item or
 * pages of 12 ayahs per item. Three effects tie outside inputs to the list: one mirrors scrolling,
 * one makes a one-shot jump to scrollTarget, and one follows the recited ayah. Every scroll uses
 * the same index rule: ayah number minus one, or that divided by 12 when paged, plus one when a
 * basmala banner fills item 0. The two private helpers receive state holders so they can change
 * remembered state from click handlers and coroutines.
 */
package com.example.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.rounded.Bookmarks
import androidx.compose.material.icons.rounded.FullscreenExit
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.data.local.CuratedQuranData
import com.example.domain.engine.AmbientSoundState
import com.example.domain.engine.QuranSearchHelper
import com.example.domain.engine.ShareCardPayload
import com.example.domain.model.Ayah
import com.example.domain.model.QuranAudioDownloadState
import com.example.domain.model.RecitationState
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.ui.components.ShareCardDesignerSheet
import com.example.ui.theme.NoorLightingMode
import com.example.ui.theme.LocalNoorColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

// Reader screen content for a surah: remembered state, the lazy list of ayahs,
// the immersive and tool panels and the bottom sheets.
@Composable
fun SurahReaderContent(
    surah: Surah,
    reciterIds: Set<String>,
    isPaged: Boolean,
    scrollTarget: Int?,
    onScrollTargetReached: () -> Unit,
    recitation: RecitationState,
    showBackground: Boolean,
    bookmarkedKeys: Set<String>,
    showTafsir: Boolean,
    tafsirText: String,
    onTafsirRequest: () -> Unit,
    onAyahSelected: (Ayah) -> Unit,
    onNoteSave: (Surah, Ayah, String, Int) -> Unit,
    onJumpRequest: (Int) -> Unit,
    allSurahs: List<Surah>,
    onRangeSelected: (Int, Int) -> Unit,
    onPlaybackSeek: (Int, Int) -> Unit,
    textScale: Float,
    onReaderAction: (Surah, Ayah, Int, Int, Boolean) -> Unit,
    onVerseAction: (Surah, Ayah) -> Unit,
    onPlayPause: () -> Unit,
    onStop: () -> Unit,
    reciter: Reciter,
    onReciterSelected: (Reciter) -> Unit,
    onSpeedChanged: (Float) -> Unit,
    ambientState: AmbientSoundState,
    onAmbientToggle: () -> Unit,
    lightingMode: NoorLightingMode,
    onLightingModeChanged: () -> Unit,
    onBack: () -> Unit,
    onShare: () -> Unit,
    brightness: Float,
    onPrevSurah: () -> Unit,
    onNextSurah: () -> Unit,
    onFontSizeChanged: (Int) -> Unit,
    onAudioDownload: (Int) -> Unit,
    onOpenSettings: () -> Unit,
    onOpenAyahTools: () -> Unit,
    downloadState: QuranAudioDownloadState,
    onDownloadRetry: () -> Unit,
    onDownloadCancel: () -> Unit,
    onDownloadDone: () -> Unit,
) {
    val colors = LocalNoorColors.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    var isScrolling by remember { mutableStateOf(false) }
    // When true, the screen is in immersive mode: the header and bottom panel hide and a slim bar
    // with an exit button shows instead. It is remembered without a key, so it carries over when
    // the surah changes.
    var chromeHidden by remember { mutableStateOf(false) }
    var showJumpSheet by remember { mutableStateOf(false) }

    // ── Bookmark sheet state ──────────────────────────────────────────────────
    var showBookmarkSheet by remember { mutableStateOf(false) }

    // Keyed on surah.id, so changing surah clears it. A non-null value opens the tafsir sheet for
    // that ayah further down.
    var selectedAyahNumber by remember(surah.id) { mutableStateOf<Int?>(null) }
    // Kept as a MutableState object as well as a delegate, so onJumpToAyah can write the highlight
    // from outside this composable.
    val highlightedAyahNumberState = remember(surah.id) { mutableStateOf<Int?>(null) }
    var highlightedAyahNumber by highlightedAyahNumberState
    // Toggled by the bottom panel. While true, each ayah line receives its entry from
    // translatedAyahs as its translation.
    var showAyahMenu by remember(surah.id) { mutableStateOf(false) }
    // showAyahMenu is part of the remember key, so each toggle builds a fresh empty map and drops
    // earlier entries. Keys use the "surahId:ayahNumber" form shared with bookmarkedKeys.
    val translatedAyahs = remember(surah.id, showAyahMenu) { mutableStateMapOf<String, String>() }
    // Not keyed, so a pending share survives a surah change. A non-null value shows the share card
    // designer.
    var sharePayload by remember { mutableStateOf<ShareCardPayload?>(null) }
    // Both holders go to copyAyahText. The job is kept so a new copy can cancel the pending reset
    // of the marker.
    val copiedAyahKey = remember { mutableStateOf<String?>(null) }
    val copyToastJob = remember { mutableStateOf<Job?>(null) }

    // Restarts on each flip of isScrollInProgress and copies the new value.
    LaunchedEffect(listState.isScrollInProgress) {
        isScrolling = listState.isScrollInProgress
    }
    // Filtering the curated list keeps its order, not the order of the set. It is recomputed only
    // when the set of ids changes.
    val reciters = remember(reciterIds) { CuratedQuranData.reciters.filter { it.id in reciterIds } }
    // Paged mode shows 12 ayahs per page.
    val pages = remember(surah.id, surah.ayahs) { surah.ayahs.chunked(12) }
    // Maps ayah number to a pixel offset inside its page, and page index to page height. The
    // recitation effect reads both, and their sizes are among its keys, so each new entry re-runs
    // the follow scroll.
    val ayahLineOffsets = remember(surah.id) { mutableStateMapOf<Int, Int>() }
    val pageHeights = remember(surah.id) { mutableStateMapOf<Int, Int>() }
    val density = LocalDensity.current
    // The basmala banner is list item 0 when present, which shifts every ayah or page index up by
    // one.
    val bismillahOffset = if (surah.hasBismillah) 1 else 0
    // Maps the first visible item back to an ayah. With a banner, index 0 (the banner) and index 1
    // both clamp to ayah 1. Paged with a banner, index 3 gives page 2, whose first ayah is 25 when
    // numbering runs from 1. An index past the last page falls back to 1. Non-paged, the value is
    // clamped to the surah's ayah count.
    val currentAyahNumber by remember(surah.id, isPaged, pages) {
        derivedStateOf {
            val page = (listState.firstVisibleItemIndex - bismillahOffset).coerceAtLeast(0)
            if (isPaged) {
                pages.getOrNull(page)?.firstOrNull()?.numberInSurah ?: 1
            } else {
                (page + 1).coerceIn(1, surah.ayahCount.coerceAtLeast(1))
            }
        }
    }
    // The juz lookup runs again only when the surah or the current ayah changes.
    val currentJuz = remember(surah.id, currentAyahNumber) {
        QuranSearchHelper.lookupJuzForAyah(surah.id, currentAyahNumber)
    }
    // Ayah 143 of 286 gives 0.5. The first ayah already shows 1/n, not zero. In paged mode the
    // value moves in steps of 12 ayahs. The clamp on the divisor keeps an ayah count of 0 from
    // dividing by zero.
    val readingProgress = (currentAyahNumber.toFloat() / surah.ayahCount.coerceAtLeast(1)).coerceIn(0f, 1f)

    // Runs only when scrollTarget is non-null. The target is clamped to 1..ayahCount, so an
    // out-of-range request lands on the first or last ayah.
    LaunchedEffect(surah.id, scrollTarget, isPaged) {
        val targetAyah = (scrollTarget ?: return@LaunchedEffect).coerceIn(1, surah.ayahCount.coerceAtLeast(1))

        // Suspends until the list has laid out at least one item, so the jump runs against a
        // populated list.
        snapshotFlow { listState.layoutInfo.totalItemsCount }.first { it > 0 }

        // Paged target 30 gives page (29)/12 = 2, which becomes item 3 with a banner. Non-paged
        // target 30 becomes item 30 with a banner. The jump is instant, not animated.
        val targetIndex = if (isPaged) (targetAyah - 1) / 12 else targetAyah - 1
        listState.scrollToItem((targetIndex + bismillahOffset).coerceAtLeast(0))
        highlightedAyahNumber = targetAyah
        // Reports completion so the caller can clear scrollTarget. The effect restarts only if the
        // key changes, so passing the same value again does nothing.
        onScrollTargetReached()
    }

    // Follows recitation. It restarts when the recited surah, ayah or status changes, when the
    // mode switches, and when a new line offset or page height is recorded.
    LaunchedEffect(
        recitation.surahId,
        recitation.ayahNumber,
        recitation.status,
        isPaged,
        ayahLineOffsets.size,
        pageHeights.size,
    ) {
        val ayahNumber = recitation.ayahNumber
        // Ignores recitation of a different surah and non-positive ayah numbers.
        if (recitation.surahId != surah.id || ayahNumber <= 0) return@LaunchedEffect
        if (isPaged) {
            // Scrolls to the page item and then down to the ayah's line, leaving a 48dp margin
            // above it. The offset is clamped to the page height. A missing offset means the top
            // of the page. A missing height means no upper bound. Example: ayah 15 is page 1,
            // which is item 2 with a banner; an offset of 600 px minus a 144 px margin at density
            // 3 scrolls 456 px into that item.
            val page = (ayahNumber - 1) / 12
            val lineOffset = ayahLineOffsets[ayahNumber] ?: 0
            val margin = with(density) { 48.dp.roundToPx() }
            val maxOffset = pageHeights[page] ?: Int.MAX_VALUE
            listState.animateScrollToItem(page + bismillahOffset, (lineOffset - margin).coerceIn(0, maxOffset.coerceAtLeast(0)))
        } else {
            // Non-paged: each ayah is its own item, so scroll straight to it.
            listState.animateScrollToItem((ayahNumber - 1 + bismillahOffset).coerceAtLeast(0))
        }
    }

    // Both lookups match on numberInSurah and give null when no ayah in the list has that number.
    val selectedAyah = selectedAyahNumber?.let { selected ->
        surah.ayahs.firstOrNull { it.numberInSurah == selected }
    }
    val highlightedAyah = highlightedAyahNumber?.let { highlighted ->
        surah.ayahs.firstOrNull { it.numberInSurah == highlighted }
    }

    // The fixed parchment colour is drawn only when showBackground is set. The content column is
    // capped at 720dp and centred.
    Box(
        modifier = Modifier.fillMaxSize().then(if (showBackground) Modifier.background(Color(0xFFF3E6CE)) else Modifier),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Content
        Column(
            modifier = Modifier
                .widthIn(max = 720.dp)
                .fillMaxSize()
                .statusBarsPadding()
        ) {
            // The full header shows only outside immersive mode. It holds the juz label, the
            // progress bar, the book-mode toggle, the ayah label and the bookmarks button.
            AnimatedVisibility(visible = !chromeHidden) {
                Surface(
                    color = colors.glassSurface,
                    border = BorderStroke(0.75.dp, colors.glassBorder),
                ) {
                    Column {
                        Text(text = surah.nameArabic + " • الجزء " + currentJuz, style = MaterialTheme.typography.labelMedium, color = colors.goldPrimary)

                        val progress = readingProgress
                            LinearProgressIndicator(
                                { progress },
                                modifier = Modifier.fillMaxWidth().height(2.dp),
                                color = colors.goldPrimary,
                                trackColor = colors.subtleDivider
                            )

                        Row(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Right action: وضع الكتاب
                            Surface(
                                modifier = Modifier.clip(CircleShape).clickable { chromeHidden = !chromeHidden },
                                color = Color.Transparent,
                                shape = CircleShape
                            ) {
                                Row(
                                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(5.dp)
                                ) {
                                    // Icon and label follow chromeHidden: the visibility icon and
                                    // "إظهار" when hidden, the crossed-out icon and "كتاب"
                                    // otherwise.
                                    Icon(
                                        imageVector = if (chromeHidden) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                                        contentDescription = if (chromeHidden) "إظهار" else "كتاب",
                                        tint = colors.goldPrimary,
                                        modifier = Modifier.size(16.dp)
                                    )
                                    Text(text = if (chromeHidden) "إظهار" else "كتاب", style = MaterialTheme.typography.labelSmall, color = colors.goldPrimary)
                                }
                            }

                            // Tapping the current-ayah label opens the jump sheet.
                            Text(
                                text = surah.nameArabic + " \u2022 آية " + currentAyahNumber,
                                style = MaterialTheme.typography.labelMedium,
                                color = colors.goldPrimary,
                                modifier = Modifier.clickable { showJumpSheet = true },
                            )

                            // Opens the bookmark sheet, which lists bookmarks from all surahs.
                            Icon(
                                imageVector = Icons.Rounded.Bookmarks,
                                contentDescription = "المحفوظات",
                                tint = colors.goldPrimary,
                                modifier = Modifier.size(20.dp).clickable { showBookmarkSheet = true },
                            )
                        }
                    }
                }
            }

            // Immersive bar: only the progress line, a label that cannot be tapped, and the button
            // that leaves immersive mode.
            AnimatedVisibility(visible = chromeHidden) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    LinearProgressIndicator(
                        { readingProgress },
                        modifier = Modifier.fillMaxWidth().height(2.dp),
                        color = colors.goldPrimary,
                        trackColor = colors.subtleDivider
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = surah.nameArabic + " \u2022 آية " + currentAyahNumber,
                            style = MaterialTheme.typography.labelMedium,
                            color = colors.goldPrimary
                        )
                        // minimumInteractiveComponentSize keeps the small pill at the minimum
                        // touch target. The test tag lets UI tests find the exit control.
                        Surface(
                            color = colors.glassSurface,
                            border = BorderStroke(0.8.dp, colors.goldPrimary.copy(alpha = 0.45f)),
                            shape = CircleShape,
                            modifier = Modifier
                                .minimumInteractiveComponentSize()
                                .clip(CircleShape)
                                .clickable { chromeHidden = false }
                                .testTag("reader_exit_immersive_button"),
                        ) {
                            Row(
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(5.dp),
                            ) {
                                Icon(Icons.Rounded.FullscreenExit, contentDescription = "إظهار أدوات السورة", tint = colors.goldPrimary, modifier = Modifier.size(16.dp))
                                Text("إظهار الأدوات", style = MaterialTheme.typography.labelSmall, color = colors.goldPrimary)
                            }
                        }
                    }
                }
            }

            // weight(1f) makes the list take the height left between the header and the bottom
            // panel.
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxWidth().weight(1f).testTag("quran_ayah_list"),
                contentPadding = PaddingValues(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 18.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // This item is the reason for bismillahOffset in every index calculation.
                if (surah.hasBismillah) {
                    item {
                        BasmalaBanner(
                            textScale = textScale,
                            colors = colors,
                        )
                    }
                }

                // One item per 12-ayah chunk. Items are not given keys, so they are identified by
                // position.
                if (isPaged) {
                    // ── Mushaf-page view (12 ayahs per slide) ─────────────
                    itemsIndexed(pages) { pageIndex, pageAyahs ->
                        val isDark = isSystemInDarkTheme()
                        // The mushaf palette is chosen from the system dark-theme setting, not
                        // from the app's lighting mode.
                        PreviewCard(backgroundPalette = colors.mushafPalette(isDark)) {
                            androidx.compose.foundation.layout.BoxWithConstraints(
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                androidx.compose.foundation.layout.Column(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp),
                                ) {
                                    // The "surahId:number" key must match the format of
                                    // bookmarkedKeys and translatedAyahs for lookups to hit.
                                    pageAyahs.forEach { ayah ->
                                        val key = "${surah.id}:${ayah.numberInSurah}"
                                        val isPlaying = recitation.isPlaying(surah.id, ayah.numberInSurah)
                                        val isSelected = selectedAyahNumber == ayah.numberInSurah
                                        val isBookmarked = key in bookmarkedKeys
                                        // A tap calls onVerseAction first and then onAyahSelected.
                                        // The same pair runs in non-paged mode.
                                        PremiumAyahLine(
                                            ayah = ayah,
                                            textScale = textScale,
                                            colors = colors,
                                            translation = if (showAyahMenu) translatedAyahs[key] else null,
                                            isPlaying = isPlaying,
                                            isSelected = isSelected,
                                            isBookmarked = isBookmarked,
                                            onClick = {
                                                onVerseAction(surah, ayah)
                                                onAyahSelected(ayah)
                                            },
                                        )
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Keyed by numberInSurah, so scroll position and item state follow the ayah.
                    // These numbers must be unique within the surah.
                    items(surah.ayahs, key = { it.numberInSurah }) { ayah ->
                        val key = "${surah.id}:${ayah.numberInSurah}"
                        val isPlaying = recitation.isPlaying(surah.id, ayah.numberInSurah)
                        val isSelected = selectedAyahNumber == ayah.numberInSurah
                        val isBookmarked = key in bookmarkedKeys
                        PremiumAyahLine(
                            ayah = ayah,
                            textScale = textScale,
                            colors = colors,
                            translation = if (showAyahMenu) translatedAyahs[key] else null,
                            isPlaying = isPlaying,
                            isSelected = isSelected,
                            isBookmarked = isBookmarked,
                            onClick = {
                                onVerseAction(surah, ayah)
                                onAyahSelected(ayah)
                            },
                        )
                    }
                }
            }

            // Shown only in paged mode while an ayah is highlighted. During the exit animation the
            // content still composes after highlightedAyah turns null, so the early return draws
            // nothing then.
            AnimatedVisibility(visible = isPaged && highlightedAyah != null) {
                val ayah = highlightedAyah ?: return@AnimatedVisibility
                // Tafsir sets the selection, which opens the tafsir sheet below. Copy and share
                // use the same paths as the sheet.
                QuranActionPanel(
                    ayah = ayah,
                    playing = recitation.isPlaying(surah.id, ayah.numberInSurah),
                    bookmarked = "${surah.id}:${ayah.numberInSurah}" in bookmarkedKeys,
                    colors = colors,
                    onPrimary = { onVerseAction(surah, ayah) },
                    onRepeat = { onVerseAction(surah, ayah) },
                    onCopy = { copyAyahText(ayah, context, surah, scope, copiedAyahKey, copyToastJob) },
                    onShare = { sharePayload = ShareCardPayload(surah = surah, ayah = ayah) },
                    onBookmark = { onAyahSelected(ayah) },
                    onTafsir = { selectedAyahNumber = ayah.numberInSurah },
                    onReciter = { onVerseAction(surah, ayah) },
                    onClose = { selectedAyahNumber = null },
                )
            }

            // Hidden in immersive mode. The toggle for showAyahMenu, and so for translations,
            // lives in this panel.
            AnimatedVisibility(visible = !chromeHidden) {
                QuranBottomReaderPanel(
                    surah = surah,
                    reciter = reciter,
                    recitation = recitation,
                    brightness = brightness,
                    showAyahMenu = showAyahMenu,
                    onToggleAyahMenu = { showAyahMenu = !showAyahMenu },
                    onReaderAction = onReaderAction,
                    onVerseAction = onVerseAction,
                    onPrevSurah = onPrevSurah,
                    onNextSurah = onNextSurah,
                    onFontSizeChanged = onFontSizeChanged,
                    onAudioDownload = onAudioDownload,
                    onOpenSettings = onOpenSettings,
                    onOpenAyahTools = onOpenAyahTools,
                    onShare = onShare,
                    downloadState = downloadState,
                    onDownloadRetry = onDownloadRetry,
                    onDownloadCancel = onDownloadCancel,
                    onDownloadDone = onDownloadDone,
                )
            }
        }
    }

    // The sheet appears whenever the selection resolves to an ayah. Its number callback switches
    // the sheet to another ayah, and its dismiss clears the selection.
    selectedAyah?.let { ayah ->
        QuranTafsirBottomSheet(
            surah,
            ayah,
            "${surah.id}:${ayah.numberInSurah}" in bookmarkedKeys,
            showTafsir,
            tafsirText,
            onTafsirRequest,
            { ayahNumber -> selectedAyahNumber = ayahNumber },
            { onAyahSelected(ayah) },
            { copyAyahText(ayah, context, surah, scope, copiedAyahKey, copyToastJob) },
            { sharePayload = ShareCardPayload(surah = surah, ayah = ayah) },
            { note -> onNoteSave(surah, ayah, note, ayah.numberInSurah) },
            { selectedAyahNumber = null },
        )
    }

    if (showJumpSheet) {
        // Opens at the current ayah. A chosen number goes through onJumpToAyah, which scrolls and
        // highlights.
        JumpToAyahBottomSheet(
            surah,
            currentAyahNumber,
            { ayahNumber ->
                onJumpToAyah(scope, isPaged, bismillahOffset, listState, onJumpRequest, highlightedAyahNumberState, ayahNumber)
            },
            { showJumpSheet = false },
        )
    }

    if (showBookmarkSheet) {
        BookmarkedAyahsBottomSheet(
            allSurahs,
            bookmarkedKeys,
            { surahId, ayahNumber ->
                if (surahId == surah.id) {
                    // A bookmark in the open surah scrolls locally. A bookmark in another surah
                    // goes to the caller with its surah id and ayah number.
                    onJumpToAyah(scope, isPaged, bismillahOffset, listState, onJumpRequest, highlightedAyahNumberState, ayahNumber)
                } else {
                    onRangeSelected(surahId, ayahNumber)
                }
            },
            { surahId, ayahNumber -> onPlaybackSeek(surahId, ayahNumber) },
            { showBookmarkSheet = false },
        )
    }

    // ── Share Card Designer Overlay ───────────────────────────────────────────
    sharePayload?.let { payload ->
        ShareCardDesignerSheet(payload, { sharePayload = null })
    }
}

// Scrolls to the ayah (or to its page in paged mode), highlights it and reports the jump.
private fun onJumpToAyah(
    scope: CoroutineScope,
    isPaged: Boolean,
    bismillahOffset: Int,
    listState: LazyListState,
    onJumpRequest: (Int) -> Unit,
    highlightedAyahNumber: MutableState<Int?>,
    ayah: Int,
) {
    // The highlight is set right away, before the scroll starts, so the action panel can appear
    // while the list is still moving.
    highlightedAyahNumber.value = ayah
    scope.launch {
        val targetAyah = if (!isPaged) ayah else {
            // Paged mode reports the first ayah of the target page: ayah 30 gives (29/12)*12+1 =
            // 25. Non-paged reports the exact ayah.
            val snapped = ((ayah - 1) / 12) * 12 + 1
            snapped.coerceAtLeast(1)
        }
        val index = if (!isPaged) {
            // Non-paged ayah 30 with a banner gives item 30. Paged gives page 2 plus 1, which is
            // item 3.
            ayah - 1 + bismillahOffset
        } else {
            (ayah - 1) / 12 + bismillahOffset
        }
        // The clamp covers ayah numbers of 0 or less. There is no upper clamp here.
        listState.animateScrollToItem(index.coerceAtLeast(0))
        // Runs only after the animated scroll returns. If the scope is cancelled mid-scroll, the
        // jump is not reported.
        onJumpRequest(targetAyah)
    }
}

// Copies the ayah to the clipboard and clears the copied marker after a short delay.
private fun copyAyahText(
    ayah: Ayah,
    context: Context,
    surah: Surah,
    scope: CoroutineScope,
    copiedAyahKey: MutableState<String?>,
    copyToastJob: MutableState<Job?>,
) {
    // The clip label is the surah's Arabic name. The copied content is only the ayah text.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(surah.nameArabic, ayah.text))
    // Cancelling the previous job stops an earlier delay from clearing the marker of a newer copy.
    copyToastJob.value?.cancel()
    copiedAyahKey.value = "${surah.id}:${ayah.numberInSurah}"
    // Lasts 1800 ms, then the marker resets to null. The job runs in the caller's scope, so it
    // stops if that scope is cancelled.
    copyToastJob.value = scope.launch {
        delay(1800)
        copiedAyahKey.value = null
    }
}
