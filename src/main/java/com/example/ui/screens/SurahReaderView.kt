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
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.rounded.AutoStories
import androidx.compose.material.icons.rounded.Bookmark
import androidx.compose.material.icons.rounded.BookmarkBorder
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.EditNote
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.RecordVoiceOver
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material.icons.rounded.ViewAgenda
import androidx.compose.material3.IconButton
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.example.ui.components.LuminousPillBadge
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Button
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.example.domain.model.AudioPlaybackStatus
import com.example.ui.components.SanctuaryCard
import com.example.ui.theme.NoorExtendedColors
import com.example.ui.theme.quranVerseTextStyle
import androidx.compose.animation.AnimatedVisibilityScope

// Reader screen content for a surah: remembered state, the lazy list of ayahs,
// the immersive and tool panels and the bottom sheets.
@Composable
fun SurahReaderContent(
    surah: Surah,
    favoriteReciterIds: Set<String>,
    isPaged: Boolean,
    scrollTarget: Int?,
    onScrollTargetReached: () -> Unit,
    recitation: RecitationState,
    sepiaMode: Boolean,
    bookmarkedKeys: Set<String>,
    isTafsirLoading: Boolean,
    tafsirLoadError: String?,
    onRetryTafsir: () -> Unit,
    onToggleBookmark: (Ayah) -> Unit,
    onSaveReflection: (Surah, Ayah, String, Int) -> Unit,
    onMarkAyahRead: (Int) -> Unit,
    allSurahs: List<Surah>,
    onOpenSurah: (Int, Int) -> Unit,
    onToggleSurahAyahBookmark: (Int, Int) -> Unit,
    fontSize: Float,
    onUpdateHifzLoop: (Boolean, Int, Int, Int, Int) -> Unit,
    onPlayOrToggleAyah: (Surah, Ayah) -> Unit,
    onPlayPause: () -> Unit,
    onToggleReadingMode: () -> Unit,
    reciter: Reciter,
    onReciterSelected: (Reciter) -> Unit,
    onAdjustFontSize: (Float) -> Unit,
    ambientState: AmbientSoundState,
    onAmbientToggle: () -> Unit,
    lightingMode: NoorLightingMode,
    onCycleLightingMode: () -> Unit,
    onToggleSepiaMode: () -> Unit,
    onOpenReciterPicker: () -> Unit,
    playbackSpeed: Float,
    onPlayNextAyah: () -> Unit,
    onPlayPreviousAyah: () -> Unit,
    onSeekRecitation: (Float) -> Unit,
    onSetPlaybackSpeed: (Float) -> Unit,
    onCycleRepeatMode: () -> Unit,
    onStopRecitation: () -> Unit,
    downloadState: QuranAudioDownloadState,
    onDownloadSurahAudio: () -> Unit,
    onCancelSurahAudioDownload: () -> Unit,
    onDeleteSurahAudio: () -> Unit,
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
    val showAyahMenuState = remember(surah.id) { mutableStateOf(false) }
    var showAyahMenu by showAyahMenuState
    // Opens the reading tools panel under the header.
    var showTools by remember { mutableStateOf(false) }
    // showAyahMenu is part of the remember key, so each toggle builds a fresh empty map and drops
    // earlier entries. Keys use the "surahId:ayahNumber" form shared with bookmarkedKeys.
    val translatedAyahs = remember(surah.id, showAyahMenu) { mutableStateMapOf<String, String>() }
    // Not keyed, so a pending share survives a surah change. A non-null value shows the share card
    // designer.
    val sharePayloadState = remember { mutableStateOf<ShareCardPayload?>(null) }
    var sharePayload by sharePayloadState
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
    val reciters = remember(favoriteReciterIds) { CuratedQuranData.reciters.filter { it.id in favoriteReciterIds } }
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

    // The fixed parchment colour is drawn only when sepiaMode is set. The content column is
    // capped at 720dp and centred.
    Box(
        modifier = Modifier.fillMaxSize().then(if (sepiaMode) Modifier.background(Color(0xFFF3E6CE)) else Modifier),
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

                            // Switches between the mushaf pages and the ayah cards.
                            Icon(
                                imageVector = if (isPaged) Icons.Rounded.ViewAgenda else Icons.Rounded.MenuBook,
                                contentDescription = "تبديل نمط العرض",
                                tint = colors.goldPrimary,
                                modifier = Modifier.size(20.dp).clickable(onClick = onToggleReadingMode).testTag("reader_mode_toggle"),
                            )

                            // Opens the reading tools below the header.
                            Icon(
                                imageVector = Icons.Rounded.Tune,
                                contentDescription = "أدوات القراءة",
                                tint = if (showTools) colors.goldPrimary else colors.textPrimary,
                                modifier = Modifier.size(20.dp).clickable { showTools = !showTools }.testTag("reader_tools_toggle"),
                            )
                        }

                        // Reading tools: font size steps, ambient sound, lighting, the hifz word
                        // hiding, the warm (sepia) mode and the reciters in favoriteReciterIds.
                        AnimatedVisibility(visible = showTools) {
                            ReaderToolsPanel(
                                reciters,
                                reciter,
                                colors,
                                onReciterSelected,
                                onAdjustFontSize,
                                fontSize,
                                ambientState,
                                onAmbientToggle,
                                lightingMode,
                                onCycleLightingMode,
                                showAyahMenuState,
                                sepiaMode,
                                onToggleSepiaMode,
                                onOpenReciterPicker,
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
                            textScale = fontSize,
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
                                        // A tap calls onPlayOrToggleAyah first and then
                                        // onToggleBookmark. The same pair runs in non-paged mode.
                                        PremiumAyahLine(
                                            ayah = ayah,
                                            textScale = fontSize,
                                            colors = colors,
                                            translation = if (showAyahMenu) translatedAyahs[key] else null,
                                            isPlaying = isPlaying,
                                            isSelected = isSelected,
                                            isBookmarked = isBookmarked,
                                            onClick = {
                                                onPlayOrToggleAyah(surah, ayah)
                                                onToggleBookmark(ayah)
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
                            textScale = fontSize,
                            colors = colors,
                            translation = if (showAyahMenu) translatedAyahs[key] else null,
                            isPlaying = isPlaying,
                            isSelected = isSelected,
                            isBookmarked = isBookmarked,
                            onClick = {
                                onPlayOrToggleAyah(surah, ayah)
                                onToggleBookmark(ayah)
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
                    onPrimary = { onPlayOrToggleAyah(surah, ayah) },
                    onRepeat = { onPlayOrToggleAyah(surah, ayah) },
                    onCopy = { copyAyahText(ayah, context, surah, scope, copiedAyahKey, copyToastJob) },
                    onShare = { openShareCard(surah, sharePayloadState, ayah) },
                    onBookmark = { onToggleBookmark(ayah) },
                    onTafsir = { selectedAyahNumber = ayah.numberInSurah },
                    onReciter = { onPlayOrToggleAyah(surah, ayah) },
                    onClose = {
                        selectedAyahNumber = null
                        highlightedAyahNumber = null
                    },
                )
            }

            // Hidden in immersive mode. The toggle for showAyahMenu, and so for translations,
            // lives in this panel.
            AnimatedVisibility(visible = !chromeHidden) {
                // The recitation dock: its hide-words toggle is showAyahMenu, a loop range comes
                // back with the surah's ayah count appended, and an ayah number is resolved to its
                // ayah before it is played.
                com.example.ui.components.QuranInteractiveMediaPlayerDock(
                    surah = surah,
                    activeReciter = reciter,
                    recitationState = recitation,
                    playbackSpeed = playbackSpeed,
                    hideWords = showAyahMenu,
                    onToggleHideWordsForHifzTest = { showAyahMenu = !showAyahMenu },
                    onUpdateHifzLoop = { enabled, start, end, repeat ->
                        onUpdateHifzLoop(
                            enabled,
                            start ?: recitation.hifzLoop.startAyah,
                            end ?: recitation.hifzLoop.endAyah,
                            repeat,
                            surah.ayahCount
                        )
                    },
                    onPlayOrToggleAyah = { number ->
                        surah.ayahs.firstOrNull { it.numberInSurah == number }?.let { onPlayOrToggleAyah(surah, it) }
                    },
                    onPlayNextAyah = onPlayNextAyah,
                    onPlayPreviousAyah = onPlayPreviousAyah,
                    onSeek = onSeekRecitation,
                    onSetSpeed = onSetPlaybackSpeed,
                    onCycleRepeatMode = onCycleRepeatMode,
                    onStop = onStopRecitation,
                    onOpenReciterPicker = onOpenReciterPicker,
                    audioDownloadState = downloadState,
                    onDownloadSurahAudio = onDownloadSurahAudio,
                    onCancelSurahAudioDownload = onCancelSurahAudioDownload,
                    onDeleteSurahAudio = onDeleteSurahAudio,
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
            isTafsirLoading,
            tafsirLoadError,
            onRetryTafsir,
            { ayahNumber -> selectedAyahNumber = ayahNumber },
            { onToggleBookmark(ayah) },
            { copyAyahText(ayah, context, surah, scope, copiedAyahKey, copyToastJob) },
            { openShareCard(surah, sharePayloadState, ayah) },
            { note -> onSaveReflection(surah, ayah, note, ayah.numberInSurah) },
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
                onJumpToAyah(scope, isPaged, bismillahOffset, listState, onMarkAyahRead, highlightedAyahNumberState, ayahNumber)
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
                    onJumpToAyah(scope, isPaged, bismillahOffset, listState, onMarkAyahRead, highlightedAyahNumberState, ayahNumber)
                } else {
                    onOpenSurah(surahId, ayahNumber)
                }
            },
            { surahId, ayahNumber -> onToggleSurahAyahBookmark(surahId, ayahNumber) },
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
    clipboard.setPrimaryClip(ClipData.newPlainText(surah.nameArabic, ayah.arabicText))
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

// ─────────────────────────────────────────────────────────────────────────────
// Tafsir / Share / Copy helpers
// ─────────────────────────────────────────────────────────────────────────────

internal fun readFlagOne(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlagOne(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * These read/write helpers only get or set the given MutableState's value; a write through Compose
 * state schedules recomposition of composables that read it.
 */
private fun readShowTafsirSheet(state: MutableState<Boolean>): Boolean = state.value

private fun writeShowTafsirSheet(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readShowShareSheet(state: MutableState<Boolean>): Boolean = state.value

private fun writeShowShareSheet(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlagTwo(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlagTwo(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readTafsirTargetIndex(state: MutableState<Int?>): Int? = state.value

private fun readSelectionTargetIndex(state: MutableState<Int?>): Int? = state.value

internal fun readFlagThree(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlagThree(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSharePayload(state: MutableState<ShareCardPayload?>): ShareCardPayload? = state.value

private fun readCopiedFeedback(state: MutableState<String?>): String? = state.value

private fun readFeedbackJob(state: MutableState<Job?>): Job? = state.value

/** Shows [message], replacing any pending one, and clears it after [durationMs]. */
internal fun showTransientFeedback(
    scope: CoroutineScope,
    feedbackMessage: androidx.compose.runtime.MutableState<String?>,
    feedbackJob: androidx.compose.runtime.MutableState<Job?>,
    message: String,
    durationMs: Long = 2200L
) {
    // The new message is written before the old job is cancelled, so a still-pending clear from an
    // earlier call can never blank out this newer message.
    feedbackMessage.value = message
    feedbackJob.value?.cancel()
    // The job is stored so the next call can cancel it. For example, with the default 2200 ms, a
    // call at 0 ms and another at 1000 ms leaves the second message showing until 3200 ms.
    feedbackJob.value = scope.launch {
        delay(durationMs)
        feedbackMessage.value = null
    }
}

internal fun copyAyahWithAttribution(
    context: Context,
    surah: Surah,
    scope: CoroutineScope,
    feedbackMessage: androidx.compose.runtime.MutableState<String?>,
    feedbackJob: androidx.compose.runtime.MutableState<Job?>,
    ayah: Ayah
) {
    // The safe cast yields null if the service is not a ClipboardManager; the clip is then
    // skipped, but the feedback below is still shown.
    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    // The ayah text is wrapped in ornate brackets and followed by the surah name and ayah number,
    // so ayah 5 ends in "[<surah name>: 5]".
    val copiedText = "﴿${ayah.arabicText}﴾ [${surah.nameArabic}: ${ayah.numberInSurah}]"
    clipboardManager?.setPrimaryClip(
        ClipData.newPlainText("آية قرآنية", copiedText)
    )
    // The feedback message interpolates the same ayah number and surah name that were written to
    // the clipboard.
    showTransientFeedback(
        scope = scope,
        feedbackMessage = feedbackMessage,
        feedbackJob = feedbackJob,
        message = "تم نسخ الآية ${ayah.numberInSurah} من ${surah.nameArabic}"
    )
}

internal fun openShareCard(
    surah: Surah,
    sharePayload: androidx.compose.runtime.MutableState<ShareCardPayload?>,
    ayah: Ayah
) {
    // The note keeps the first 120 characters of the tafsir; shorter text is kept whole, and a
    // null tafsir leaves the note null.
    sharePayload.value = ShareCardPayload(
        categoryLabel = "${surah.nameArabic} • الآية ${ayah.numberInSurah}",
        mainTextArabic = "﴿${ayah.arabicText}﴾",
        attributionArabic = "تلاوة وتدبّر — تطبيق نُور الأَبَد",
        reflectionHint = ayah.tafsirText?.take(120)
    )
}

/*
 * Builds the items of a lazy list that shows one surah, as an extension on LazyListScope that a
 * reader screen calls inside its list. The list order is always the same: an optional bismillah
 * header, then either an empty notice, mushaf page chunks or one card per ayah, then a footer to
 * move to the neighbouring surahs. Reading position, selection, highlighting and the sheet targets
 * are held by the caller as snapshot maps and MutableState values that this code reads and writes.
 * The mushaf path hands each chunk to mushafPageChunk, and the plain path hands each ayah to
 * AyahCard.
 */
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
                selected = true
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
                selected = playingInChunk != null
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

/*
 * Provides the reader screen's player dock and small helpers that forward ayah actions to
 * caller-supplied callbacks. The dock composable reads playback and download state and passes
 * every user action straight back to the caller. Its expanded flag is a MutableState owned by the
 * caller, and toggling it flips that shared value. The helpers pull the in-surah ayah number out
 * of the models, and the scroll helpers run the suspend scroll in a coroutine launched in the
 * given scope.
 */
@Composable
private fun PlayerDockContent(
    surah: Surah,
    reciter: Reciter,
    recitationState: RecitationState,
    playbackSpeed: Float,
    isExpanded: MutableState<Boolean>,
    onRangeChanged: (Boolean, Int?, Int?, Int, Int) -> Unit,
    onAyahSelected: (Surah, Int) -> Unit,
    onPlayPause: () -> Unit,
    onStop: () -> Unit,
    onSeek: (Float) -> Unit,
    onSpeedChange: (Float) -> Unit,
    onPrevAyah: () -> Unit,
    onNextAyah: () -> Unit,
    onRepeat: () -> Unit,
    downloadState: QuranAudioDownloadState,
    onDownload: () -> Unit,
    onCancelDownload: () -> Unit,
    onDismiss: () -> Unit,
    animatedVisibilityScope: AnimatedVisibilityScope
) {
    // with makes the AnimatedVisibilityScope the receiver for the dock call below.
    with(animatedVisibilityScope) {
        com.example.ui.components.QuranInteractiveMediaPlayerDock(
            surah = surah,
            activeReciter = reciter,
            recitationState = recitationState,
            playbackSpeed = playbackSpeed,
            hideWords = isExpanded.value,
            onToggleHideWordsForHifzTest = { isExpanded.value = !isExpanded.value },
            // The total ayah count of the surah is appended to the range reported by the dock
            onUpdateHifzLoop = { isSingle, start, end, repeat -> onRangeChanged(isSingle, start, end, repeat, surah.ayahCount) },
            onPlayOrToggleAyah = { onAyahSelected(surah, it) },
            onPlayNextAyah = onPlayPause,
            onPlayPreviousAyah = onStop,
            onSeek = onSeek,
            onSetSpeed = onSpeedChange,
            onCycleRepeatMode = onPrevAyah,
            onStop = onNextAyah,
            onOpenReciterPicker = onRepeat,
            audioDownloadState = downloadState,
            onDownloadSurahAudio = onDownload,
            onCancelSurahAudioDownload = onCancelDownload,
            onDeleteSurahAudio = onDismiss,
            modifier = Modifier.padding(start = 12.dp, end = 12.dp, bottom = 92.dp)
        )
    }
}

/**
 * Passes the ayah's position inside the surah, so ayah 5 of a surah becomes (surah, 5).
 */
internal fun playFromAyah(onPlayFromAyah: (Surah, Int) -> Unit, surah: Surah, ayah: Ayah) {
    onPlayFromAyah(surah, ayah.numberInSurah)
}

private fun selectAyah(onAyahSelected: (Int) -> Unit, ayah: Ayah) {
    onAyahSelected(ayah.numberInSurah)
}

/**
 * Two String parameters sit on either side of the Int, so swapping the name and text arguments
 * would still compile. The call order has to match the callback's declared order.
 */
internal fun saveAyahNote(
    onSaveNote: (String, Int, String, String) -> Unit,
    surah: Surah,
    ayah: Ayah,
    note: String
) {
    // The order sent is Arabic surah name, in-surah ayah number, Arabic ayah text, then the note.
    onSaveNote(surah.nameArabic, ayah.numberInSurah, ayah.arabicText, note)
}

private fun launchScrollToAyah(
    scope: CoroutineScope,
    ayahNumber: Int,
    scrollToAyah: suspend CoroutineScope.(Int) -> Unit
) {
    // launch returns at once and the scroll runs later in scope. Cancelling scope also cancels a
    // pending scroll.
    scope.launch { scrollToAyah(ayahNumber) }
}

// Scrolls within the open surah, otherwise asks to open the target surah at the ayah
private fun jumpToAyah(
    surah: Surah,
    scope: CoroutineScope,
    onOpenSurahAtAyah: (Int, Int) -> Unit,
    targetSurahId: Int,
    ayahNumber: Int,
    scrollToAyah: suspend CoroutineScope.(Int) -> Unit
) {
    // Surahs are matched by id. With surah 2 open, target (2, 255) scrolls in place, while (3,
    // 255) calls onOpenSurahAtAyah(3, 255).
    if (targetSurahId == surah.id) {
        scope.launch { scrollToAyah(ayahNumber) }
    } else {
        onOpenSurahAtAyah(targetSurahId, ayahNumber)
    }
}

// True while recitation is actually playing (not loading, paused or idle).
internal val RecitationState.isPlaying: Boolean
    get() = status == AudioPlaybackStatus.PLAYING

// True while this exact ayah of this surah is playing.
internal fun RecitationState.isPlaying(surahId: Int, ayahNumber: Int): Boolean =
    isPlaying && this.surahId == surahId && this.ayahNumber == ayahNumber

// The basmala as list item 0, drawn 2 sizes above the verse text.
@Composable
private fun BasmalaBanner(textScale: Float, colors: NoorExtendedColors) {
    Text(
        text = "بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ",
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).testTag("quran_basmala"),
        style = quranVerseTextStyle(textScale + 2f),
        color = colors.goldPrimary,
        textAlign = TextAlign.Center
    )
}

// A mushaf page: the content on a vertical gradient of the given palette, in a rounded frame.
@Composable
private fun PreviewCard(backgroundPalette: List<Color>, content: @Composable () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(Brush.verticalGradient(backgroundPalette))
            .padding(16.dp)
    ) {
        content()
    }
}

// One ayah line: the verse with its number marker, tinted while playing or selected, a bookmark
// mark, and the translation under it when one is given. A tap goes to onClick.
@Composable
private fun PremiumAyahLine(
    ayah: Ayah,
    textScale: Float,
    colors: NoorExtendedColors,
    translation: String?,
    isPlaying: Boolean,
    isSelected: Boolean,
    isBookmarked: Boolean,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(
                when {
                    isPlaying -> colors.goldPrimary.copy(alpha = 0.18f)
                    isSelected -> colors.emeraldAccent.copy(alpha = 0.12f)
                    else -> Color.Transparent
                }
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 6.dp)
            .testTag("quran_ayah_line_${ayah.numberInSurah}")
    ) {
        Text(
            text = ayah.arabicText + " \uFD3F" + QuranSearchHelper.toArabicIndicDigits(ayah.numberInSurah) + "\uFD3E",
            style = quranVerseTextStyle(textScale),
            color = if (isPlaying) colors.goldPrimary else colors.textPrimary,
            modifier = Modifier.fillMaxWidth()
        )
        if (isBookmarked) {
            Icon(
                Icons.Rounded.Bookmark,
                contentDescription = "آية محفوظة",
                tint = colors.goldPrimary,
                modifier = Modifier.size(14.dp)
            )
        }
        translation?.let {
            Text(text = it, style = MaterialTheme.typography.bodySmall, color = colors.textSecondary)
        }
    }
}

// Actions for the highlighted ayah in mushaf mode: play, repeat, copy, share, bookmark, tafsir,
// reciter and close.
@Composable
private fun QuranActionPanel(
    ayah: Ayah,
    playing: Boolean,
    bookmarked: Boolean,
    colors: NoorExtendedColors,
    onPrimary: () -> Unit,
    onRepeat: () -> Unit,
    onCopy: () -> Unit,
    onShare: () -> Unit,
    onBookmark: () -> Unit,
    onTafsir: () -> Unit,
    onReciter: () -> Unit,
    onClose: () -> Unit,
) {
    Surface(
        color = colors.glassSurface,
        border = BorderStroke(0.8.dp, colors.goldPrimary.copy(alpha = 0.45f)),
        shape = RoundedCornerShape(20.dp),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp).testTag("quran_action_panel")
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "آية ${ayah.numberInSurah}",
                style = MaterialTheme.typography.labelMedium,
                color = colors.goldPrimary,
                modifier = Modifier.weight(1f)
            )
            IconButton(onClick = onPrimary) {
                Icon(if (playing) Icons.Rounded.Pause else Icons.Rounded.PlayArrow, "تلاوة", tint = colors.goldPrimary)
            }
            IconButton(onClick = onRepeat) { Icon(Icons.Rounded.Repeat, "تكرار", tint = colors.textSecondary) }
            IconButton(onClick = onCopy) { Icon(Icons.Rounded.ContentCopy, "نسخ الآية", tint = colors.textSecondary) }
            IconButton(onClick = onShare) { Icon(Icons.Rounded.Share, "مشاركة الآية", tint = colors.emeraldAccent) }
            IconButton(onClick = onBookmark, modifier = Modifier.testTag("quran_action_bookmark")) {
                Icon(
                    if (bookmarked) Icons.Rounded.Bookmark else Icons.Rounded.BookmarkBorder,
                    "حفظ الآية",
                    tint = if (bookmarked) colors.goldPrimary else colors.textSecondary
                )
            }
            IconButton(onClick = onTafsir) { Icon(Icons.Rounded.AutoStories, "تفسير الآية", tint = colors.goldPrimary) }
            IconButton(onClick = onReciter) { Icon(Icons.Rounded.RecordVoiceOver, "القارئ", tint = colors.textSecondary) }
            IconButton(onClick = onClose) { Icon(Icons.Rounded.Close, "إغلاق", tint = colors.textSecondary) }
        }
    }
}

// One mushaf chunk: marks its page and juz visited, then shows its ayahs as one flowing text.
// The reciting ayah is gold, selected ayahs are tinted, and a tap on the text highlights the
// chunk's first ayah and asks the list to scroll to it; a long press reports that ayah.
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun mushafPageChunk(
    surah: Surah,
    chunkIndex: Int,
    mushafVisitedPages: SnapshotStateMap<Int, Boolean>,
    fontSize: Float,
    mushafVisitedJuz: SnapshotStateMap<Int, Boolean>,
    juzChunk: Int,
    playingInChunk: Ayah?,
    colors: NoorExtendedColors,
    chunkAyahs: List<Ayah>,
    recitationState: RecitationState,
    selectedAyahs: Set<Int>,
    visitedAyahs: SnapshotStateMap<Int, Boolean>,
    highlightedAyah: MutableState<Int?>,
    scrollToAyahIndex: MutableState<Int?>,
    onAyahLongPress: (Ayah) -> Unit,
    columnScope: ColumnScope,
) {
    LaunchedEffect(surah.id, chunkIndex) {
        mushafVisitedPages[chunkIndex] = true
        mushafVisitedJuz[juzChunk] = true
        chunkAyahs.forEach { visitedAyahs[it.numberInSurah] = true }
    }
    LuminousPillBadge(text = "الجزء $juzChunk • صفحة ${chunkIndex + 1}")
    Spacer(Modifier.height(8.dp))
    val text = buildAnnotatedString {
        chunkAyahs.forEach { ayah ->
            val color = when {
                ayah == playingInChunk && recitationState.surahId == surah.id -> colors.goldPrimary
                ayah.numberInSurah in selectedAyahs || ayah.numberInSurah == highlightedAyah.value -> colors.emeraldAccent
                else -> colors.textPrimary
            }
            withStyle(SpanStyle(color = color)) { append(ayah.arabicText) }
            append(" \uFD3F" + QuranSearchHelper.toArabicIndicDigits(ayah.numberInSurah) + "\uFD3E ")
        }
    }
    val first = chunkAyahs.first()
    Text(
        text = text,
        style = quranVerseTextStyle(fontSize),
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(
                onClick = {
                    highlightedAyah.value = first.numberInSurah
                    scrollToAyahIndex.value = first.numberInSurah
                },
                onLongClick = { onAyahLongPress(first) }
            )
    )
}

// One ayah card: verse text with a row of play, tafsir, bookmark, note, copy and share actions.
// With autoPlay set, the ayah starts playing once the card appears.
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun AyahCard(
    ayah: Ayah,
    surahId: Int,
    isPlaying: Boolean,
    isSelectedForSharing: Boolean,
    isDuasMemorized: Boolean,
    arabicTextSize: Float,
    colors: NoorExtendedColors,
    showTajweed: Boolean,
    onCardClick: () -> Unit,
    onPlay: (Int, Int) -> Unit,
    onLongPress: () -> Unit,
    onAction: (String) -> Unit,
    onTafsir: () -> Unit,
    onBookmark: () -> Unit,
    onNote: () -> Unit,
    modifier: Modifier = Modifier,
    highlighted: Boolean = false,
    autoPlay: Boolean = false,
) {
    LaunchedEffect(autoPlay) {
        if (autoPlay) onPlay(surahId, ayah.numberInSurah)
    }
    SanctuaryCard(
        modifier = modifier.fillMaxWidth().testTag("ayah_card_${surahId}_${ayah.numberInSurah}"),
        selected = highlighted || isPlaying || isSelectedForSharing
    ) {
        if (isDuasMemorized) {
            LuminousPillBadge(text = "مقروءة")
            Spacer(Modifier.height(6.dp))
        }
        Text(
            text = ayah.arabicText + " \uFD3F" + QuranSearchHelper.toArabicIndicDigits(ayah.numberInSurah) + "\uFD3E",
            style = quranVerseTextStyle(arabicTextSize),
            color = if (isPlaying) colors.goldPrimary else if (showTajweed) colors.emeraldAccent else colors.textPrimary,
            modifier = Modifier.fillMaxWidth().combinedClickable(onClick = onCardClick, onLongClick = onLongPress)
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { onPlay(surahId, ayah.numberInSurah) }) {
                Icon(if (isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow, "تلاوة", tint = colors.goldPrimary)
            }
            IconButton(onClick = onTafsir) { Icon(Icons.Rounded.AutoStories, "تفسير الآية", tint = colors.goldPrimary) }
            IconButton(onClick = onBookmark) { Icon(Icons.Rounded.BookmarkBorder, "حفظ الآية", tint = colors.textSecondary) }
            IconButton(onClick = onNote) { Icon(Icons.Rounded.EditNote, "تدوين", tint = colors.textSecondary) }
            IconButton(onClick = { onAction("copy") }) { Icon(Icons.Rounded.ContentCopy, "نسخ الآية", tint = colors.textSecondary) }
            IconButton(onClick = { onAction("share") }) { Icon(Icons.Rounded.Share, "مشاركة الآية", tint = colors.emeraldAccent) }
        }
    }
}
