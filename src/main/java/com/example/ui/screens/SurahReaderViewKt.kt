/*
 * Draws the surah reading screen by choosing a color palette and handing every piece of state and
 * every callback to `SurahReaderBody`. When `sepiaMode` is on, the ambient
 * `LocalNoorColors` palette is copied with warm overrides and provided to everything below.
 * Otherwise the inherited palette passes through unchanged. The per-surah bookmark callback has a
 * default built from `onToggleBookmarkAyah`, so callers that only handle the current surah still
 * get a working two-argument callback.
 */
package com.example.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.example.domain.engine.AmbientSoundState
import com.example.domain.model.QuranAudioDownloadState
import com.example.domain.model.RecitationState
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.ui.theme.LocalNoorColors
import com.example.ui.theme.NoorLightingMode
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Bookmarks
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.FindInPage
import androidx.compose.material.icons.rounded.Fullscreen
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material.icons.rounded.ViewAgenda
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.ui.theme.NoorExtendedColors
import com.example.ui.theme.amiriFontFamily
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.RecordVoiceOver
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material.icons.rounded.WbSunny
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.TextButton
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import com.example.domain.engine.QuranSearchHelper
import com.example.domain.model.AudioPlaybackStatus
import com.example.domain.model.Ayah
import com.example.ui.components.LuminousPillBadge
import com.example.ui.theme.quranVerseTextStyle
import android.content.Context
import androidx.compose.material.icons.rounded.Bookmark
import androidx.compose.material.icons.rounded.BookmarkBorder
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Share
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps no state of its own beyond remembered values: every user action goes straight out through
 * a callback, and every displayed value comes in as a parameter.
 */
@Composable
fun SurahReaderView(
    surah: Surah,
    allSurahs: List<Surah>,
    activeReciter: Reciter,
    fontSize: Float,
    isMushafMode: Boolean,
    sepiaMode: Boolean = false,
    bookmarkedAyahKeys: Set<String>,
    favoriteReciterIds: Set<String>,
    playbackSpeed: Float,
    recitationState: RecitationState,
    quranAudioDownloadState: QuranAudioDownloadState,
    isTafsirLoading: Boolean,
    tafsirLoadError: String?,
    scrollToAyah: Int?,
    onConsumeRequestedAyahScroll: () -> Unit,
    onRetryTafsir: () -> Unit,
    lightingMode: NoorLightingMode,
    ambientSoundState: AmbientSoundState,
    onCycleLightingMode: () -> Unit,
    onToggleAmbientMute: () -> Unit,
    onToggleReadingMode: () -> Unit,
    onToggleSepiaMode: () -> Unit = {},
    onToggleBookmarkAyah: (Int) -> Unit,
    // Bookmarks an ayah by (surahId, ayahNumber); by default only ayahs of the shown surah are toggled.
    onToggleSurahAyahBookmark: (Int, Int) -> Unit =
        remember(onToggleBookmarkAyah, surah) {
            { surahId: Int, ayahNumber: Int ->
                if (surahId == surah.id) {
                    // Only the ayah number is forwarded, and a toggle for another surah does
                    // nothing. With `surah.id` 2, the call (2, 255) becomes
                    // `onToggleBookmarkAyah(255)`, while (3, 1) is ignored. The `remember` keys
                    // rebuild this lambda whenever `surah` or `onToggleBookmarkAyah` changes, so
                    // it never compares against a stale surah id.
                    onToggleBookmarkAyah(ayahNumber)
                }
            }
        },
    onSaveAyahReflection: (String, Int, String, String) -> Unit,
    onBack: () -> Unit,
    onOpenSurah: (Int, Int) -> Unit,
    onMarkAyahRead: (Int) -> Unit,
    onAdjustFontSize: (Float) -> Unit,
    onSelectReciter: (Reciter) -> Unit,
    onOpenReciterPicker: () -> Unit,
    onSetPlaybackSpeed: (Float) -> Unit,
    onCycleRepeatMode: () -> Unit,
    onUpdateHifzLoop: (Boolean, Int, Int, Int, Int) -> Unit,
    onPlayNextAyah: () -> Unit,
    onPlayPreviousAyah: () -> Unit,
    onSeekRecitation: (Float) -> Unit,
    onPlayOrToggleAyah: (Surah, Int) -> Unit,
    onStopRecitation: () -> Unit,
    onDownloadSurahAudio: () -> Unit,
    onCancelSurahAudioDownload: () -> Unit,
    onDeleteSurahAudio: () -> Unit,
) {
    // Reads the palette provided higher in the tree; it is the base that sepia mode overrides.
    val baseColors = LocalNoorColors.current
    // Keyed on `sepiaMode` and `baseColors`, so the copy is built only when one of them changes.
    // Between those changes, recompositions reuse the same palette object.
    val colors =
        remember(sepiaMode, baseColors) {
            // Only the listed fields are replaced; every other color in the palette keeps its
            // value from `baseColors`.
            if (sepiaMode) {
                // Warm light paper palette for the sepia reading mode
                baseColors.copy(
                    false,
                    skyTop = Color(0xFFF3E6CE),
                    skyHorizon = Color(0xFFE7D3B0),
                    goldPrimary = Color(0xFF8C5F13),
                    goldSoft = Color(0xFFAB761B),
                    emeraldAccent = Color(0xFF146C50),
                    emeraldSoftContainer = Color(0xFFDFEAD9),
                    glassSurface = Color(0xF6FAF1DF),
                    glassBorder = Color(0x3D8C5F13),
                    haloGlow = Color(0x33C59B38),
                    subtleDivider = Color(0x1F332211),
                    textPrimary = Color(0xFF281B0F),
                    textSecondary = Color(0xFF6B5742),
                )
            } else {
                // Outside sepia mode the inherited palette is returned as is, so the reader
                // matches the rest of the app.
                baseColors
            }
        }
    // Providing the palette here means every descendant that reads `LocalNoorColors.current` sees
    // the sepia colors. Without it, only the local `colors` value would change and nested
    // components would keep the base palette.
    CompositionLocalProvider(LocalNoorColors provides colors) {
    // Must be called inside the provider so it picks up the chosen palette. Two parameters are
    // renamed on the way: `onSaveAyahReflection` becomes `onSaveReflection`, and
    // `quranAudioDownloadState` becomes `surahAudioDownloadState`.
    SurahReaderBody(
        surah = surah,
        favoriteReciterIds = favoriteReciterIds,
        isMushafMode = isMushafMode,
        scrollToAyah = scrollToAyah,
        onConsumeRequestedAyahScroll = onConsumeRequestedAyahScroll,
        recitationState = recitationState,
        sepiaMode = sepiaMode,
        bookmarkedAyahKeys = bookmarkedAyahKeys,
        isTafsirLoading = isTafsirLoading,
        tafsirLoadError = tafsirLoadError,
        onRetryTafsir = onRetryTafsir,
        onToggleBookmarkAyah = onToggleBookmarkAyah,
        onSaveReflection = onSaveAyahReflection,
        onMarkAyahRead = onMarkAyahRead,
        allSurahs = allSurahs,
        onOpenSurah = onOpenSurah,
        onToggleSurahAyahBookmark = onToggleSurahAyahBookmark,
        fontSize = fontSize,
        onUpdateHifzLoop = onUpdateHifzLoop,
        onPlayOrToggleAyah = onPlayOrToggleAyah,
        onBack = onBack,
        onToggleReadingMode = onToggleReadingMode,
        activeReciter = activeReciter,
        onSelectReciter = onSelectReciter,
        onAdjustFontSize = onAdjustFontSize,
        ambientSoundState = ambientSoundState,
        onToggleAmbientMute = onToggleAmbientMute,
        lightingMode = lightingMode,
        onCycleLightingMode = onCycleLightingMode,
        onToggleSepiaMode = onToggleSepiaMode,
        onOpenReciterPicker = onOpenReciterPicker,
        playbackSpeed = playbackSpeed,
        onPlayNextAyah = onPlayNextAyah,
        onPlayPreviousAyah = onPlayPreviousAyah,
        onSeekRecitation = onSeekRecitation,
        onSetPlaybackSpeed = onSetPlaybackSpeed,
        onCycleRepeatMode = onCycleRepeatMode,
        onStopRecitation = onStopRecitation,
        surahAudioDownloadState = quranAudioDownloadState,
        onDownloadSurahAudio = onDownloadSurahAudio,
        onCancelSurahAudioDownload = onCancelSurahAudioDownload,
        onDeleteSurahAudio = onDeleteSurahAudio,
    )
    }
}


/**
 * Body of [SurahReaderView] under the chosen palette: hands the reader's state and callbacks to
 * SurahReaderContent. Callbacks bound to the shown surah get it here: a bookmark or a reflection
 * names its ayah, a loop range carries the surah's ayah count, and the dock's previous/next, seek,
 * speed, repeat, stop and download buttons reach the matching callbacks.
 */
@Composable
private fun SurahReaderBody(
    surah: Surah,
    favoriteReciterIds: Set<String>,
    isMushafMode: Boolean,
    scrollToAyah: Int?,
    onConsumeRequestedAyahScroll: () -> Unit,
    recitationState: RecitationState,
    sepiaMode: Boolean,
    bookmarkedAyahKeys: Set<String>,
    isTafsirLoading: Boolean,
    tafsirLoadError: String?,
    onRetryTafsir: () -> Unit,
    onToggleBookmarkAyah: (Int) -> Unit,
    onSaveReflection: (String, Int, String, String) -> Unit,
    onMarkAyahRead: (Int) -> Unit,
    allSurahs: List<Surah>,
    onOpenSurah: (Int, Int) -> Unit,
    onToggleSurahAyahBookmark: (Int, Int) -> Unit,
    fontSize: Float,
    onUpdateHifzLoop: (Boolean, Int, Int, Int, Int) -> Unit,
    onPlayOrToggleAyah: (Surah, Int) -> Unit,
    onBack: () -> Unit,
    onToggleReadingMode: () -> Unit,
    activeReciter: Reciter,
    onSelectReciter: (Reciter) -> Unit,
    onAdjustFontSize: (Float) -> Unit,
    ambientSoundState: AmbientSoundState,
    onToggleAmbientMute: () -> Unit,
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
    surahAudioDownloadState: QuranAudioDownloadState,
    onDownloadSurahAudio: () -> Unit,
    onCancelSurahAudioDownload: () -> Unit,
    onDeleteSurahAudio: () -> Unit,
) {
    SurahReaderContent(
        surah = surah,
        favoriteReciterIds = favoriteReciterIds,
        isPaged = isMushafMode,
        scrollTarget = scrollToAyah,
        onScrollTargetReached = onConsumeRequestedAyahScroll,
        recitation = recitationState,
        sepiaMode = sepiaMode,
        bookmarkedKeys = bookmarkedAyahKeys,
        isTafsirLoading = isTafsirLoading,
        tafsirLoadError = tafsirLoadError,
        onRetryTafsir = onRetryTafsir,
        onToggleBookmark = { ayah -> onToggleBookmarkAyah(ayah.numberInSurah) },
        onSaveReflection = { noteSurah, ayah, note, _ -> saveAyahNote(onSaveReflection, noteSurah, ayah, note) },
        onMarkAyahRead = onMarkAyahRead,
        allSurahs = allSurahs,
        onOpenSurah = onOpenSurah,
        onToggleSurahAyahBookmark = onToggleSurahAyahBookmark,
        fontSize = fontSize,
        onUpdateHifzLoop = onUpdateHifzLoop,
        onPlayOrToggleAyah = { verseSurah, ayah -> playFromAyah(onPlayOrToggleAyah, verseSurah, ayah) },
        onPlayPause = onBack,
        onToggleReadingMode = onToggleReadingMode,
        reciter = activeReciter,
        onReciterSelected = onSelectReciter,
        onAdjustFontSize = onAdjustFontSize,
        ambientState = ambientSoundState,
        onAmbientToggle = onToggleAmbientMute,
        lightingMode = lightingMode,
        onCycleLightingMode = onCycleLightingMode,
        onToggleSepiaMode = onToggleSepiaMode,
        onOpenReciterPicker = onOpenReciterPicker,
        playbackSpeed = playbackSpeed,
        onPlayNextAyah = onPlayNextAyah,
        onPlayPreviousAyah = onPlayPreviousAyah,
        onSeekRecitation = onSeekRecitation,
        onSetPlaybackSpeed = onSetPlaybackSpeed,
        onCycleRepeatMode = onCycleRepeatMode,
        onStopRecitation = onStopRecitation,
        downloadState = surahAudioDownloadState,
        onDownloadSurahAudio = onDownloadSurahAudio,
        onCancelSurahAudioDownload = onCancelSurahAudioDownload,
        onDeleteSurahAudio = onDeleteSurahAudio,
    )
}

/*
 * Builds the reader screen's top bar entirely from values and state holders handed in by the
 * caller: a header with back navigation, the surah title lines and mode and tool buttons, a thin
 * reading progress bar, a status or bookmarks line, and an expandable tools panel. Nothing is
 * stored here. The MutableState holders for the jump dialog, immersive mode, tools expansion,
 * status message and bookmarks sheet belong to the caller and are only read or written through
 * small helper functions, so a tap here shows a dialog or sheet that is drawn elsewhere. Because
 * these states are read during composition, the bar recomposes whenever they change. All tools
 * inputs are forwarded unchanged to ReaderToolsPanel.
 */
// Top bar content of the reader: header row with navigation and toggles,
// reading progress bar, status/bookmarks row and the collapsible tools panel.
@Composable
private fun readerTopBarContent(
    colors: NoorExtendedColors,
    progress: Float,
    onBack: () -> Unit,
    surah: Surah,
    juzNumber: Int,
    isMushafMode: Boolean,
    onToggleReaderMode: () -> Unit,
    jumpDialogState: MutableState<Boolean>,
    immersiveState: MutableState<Boolean>,
    toolsState: MutableState<Boolean>,
    currentAyahState: State<Int>,
    statusMessageState: MutableState<String?>,
    bookmarksSheetState: MutableState<Boolean>,
    bookmarks: Set<Int>,
    reciters: List<Reciter>,
    reciter: Reciter,
    onReciterSelected: (Reciter) -> Unit,
    onToolsValueChange: (Float) -> Unit,
    toolsValue: Float,
    ambientSound: AmbientSoundState,
    onAmbientClick: () -> Unit,
    lightingMode: NoorLightingMode,
    onLightingClick: () -> Unit,
    toolsPanelState: MutableState<Boolean>,
    toolsFlag: Boolean,
    onToolsActionA: () -> Unit,
    onToolsActionB: () -> Unit,
) {
    Column {
        // The header splits into a flexible title group on one side and a fixed cluster of buttons
        // on the other, with SpaceBetween pushing them to opposite ends.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title group only the width the trailing buttons leave over, so
            // a long surah name shrinks and ellipsizes instead of pushing the buttons off screen.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // minimumInteractiveComponentSize keeps the touch target at the Material minimum
                // even though the icon itself is smaller; the test tag lets UI tests find the
                // button.
                IconButton(
                    onClick = onBack,
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .testTag("surah_back_button"),
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                        contentDescription = "العودة لقائمة السور",
                        tint = colors.textPrimary,
                    )
                }
                Column {
                    Text(
                        text = surah.nameArabic,
                        color = colors.goldPrimary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleLarge.copy(fontFamily = amiriFontFamily),
                    )
                    // The subtitle joins the juz number, revelation type and ayah count with
                    // bullets on one line; the juz number comes from the caller, not from the
                    // Surah object.
                    Text(
                        text = "الجزء $juzNumber • ${surah.revelationTypeArabic} • ${surah.ayahCount} آيات",
                        color = colors.textSecondary,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // clip comes before clickable so the press ripple stays inside the circle, and the
                // whole chip surface acts as the mode toggle.
                Surface(
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .clip(CircleShape)
                        .clickable(onClick = onToggleReaderMode)
                        .testTag("reader_mode_toggle"),
                    shape = CircleShape,
                    color = if (isMushafMode) {
                        // In mushaf mode the chip background is goldPrimary at 22% opacity, which
                        // marks the mode as active; otherwise it uses the neutral divider color.
                        colors.goldPrimary.copy(alpha = 0.22f)
                    } else {
                        colors.subtleDivider
                    },
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The icon and the label both follow isMushafMode, so the chip shows the
                        // current mode rather than the mode a tap would switch to.
                        Icon(
                            imageVector = if (isMushafMode) {
                                Icons.Rounded.MenuBook
                            } else {
                                Icons.Rounded.ViewAgenda
                            },
                            contentDescription = "تبديل نمط العرض",
                            modifier = Modifier.size(15.dp),
                            tint = colors.goldPrimary,
                        )
                        Text(
                            text = if (isMushafMode) "المصحف" else "البطاقات",
                            color = colors.goldPrimary,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }

                // This button only opens the jump dialog; closing it is left to whatever else
                // writes jumpDialogState.
                IconButton(
                    onClick = { setJumpDialogVisible(jumpDialogState, true) },
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .testTag("jump_to_ayah_button"),
                ) {
                    Icon(
                        imageVector = Icons.Rounded.FindInPage,
                        contentDescription = "انتقال سريع لآية",
                        tint = colors.emeraldAccent,
                    )
                }

                // Entering immersive mode also collapses the tools panel
                IconButton(
                    onClick = {
                        setImmersiveMode(immersiveState, true)
                        setToolsExpanded(toolsState, false)
                    },
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .testTag("reader_immersive_toggle"),
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Fullscreen,
                        contentDescription = "وضع القراءة الخالصة",
                        tint = colors.goldPrimary,
                    )
                }

                // Each tap reads the current expansion and writes back its negation. The immersive
                // button above can also force this state to false, so the toggle does not assume
                // the panel's previous value.
                IconButton(
                    onClick = { setToolsExpanded(toolsState, !isToolsExpanded(toolsState)) },
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .testTag("reader_tools_toggle"),
                ) {
                    readerToolsToggleIcon(colors, toolsState)
                }
            }
        }

        // The lambda form lets the indicator read progress when it draws. The value is expected in
        // the indicator's 0 to 1 range, the same value that drives the percentage text below.
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier
                .fillMaxWidth()
                .height(2.5.dp),
            color = colors.goldPrimary,
            trackColor = colors.subtleDivider,
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The percentage is truncated, not rounded: a progress of 0.456 gives 45.6 and then
            // shows 45, and 0.999 still shows 99 until progress reaches exactly 1f. The ayah
            // number comes from currentAyahState, so this line updates as the reading position
            // changes.
            Text(
                text = "آية ${currentAyahNumber(currentAyahState)} من ${surah.ayahCount} (${(100f * progress).toInt()}٪)",
                color = colors.textSecondary,
                style = MaterialTheme.typography.labelSmall,
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // While a status message is present, it replaces the bookmarks chip entirely. The
                // state is read twice, once here and once for the text, so the ?: "" fallback
                // covers a null on the second read.
                if (readerStatusMessage(statusMessageState) != null) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The content description is null because the message text next to the
                        // icon already carries the meaning.
                        Icon(
                            imageVector = Icons.Rounded.CheckCircle,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = colors.emeraldAccent,
                        )
                        Text(
                            text = readerStatusMessage(statusMessageState) ?: "",
                            color = colors.emeraldAccent,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                } else {
                    // When no status message is shown, this chip opens the bookmarks sheet by
                    // writing true into bookmarksSheetState.
                    Surface(
                        modifier = Modifier
                            .clip(CircleShape)
                            .clickable { setBookmarksSheetVisible(bookmarksSheetState, true) }
                            .testTag("open_bookmarks_sheet"),
                        shape = CircleShape,
                        color = colors.subtleDivider,
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                imageVector = Icons.Rounded.Bookmarks,
                                contentDescription = null,
                                modifier = Modifier.size(13.dp),
                                tint = colors.goldPrimary,
                            )
                            // The count is the size of a Set, so each bookmarked ayah number is
                            // counted once, however many times it was added.
                            Text(
                                text = "المحفوظات (${bookmarks.size})",
                                color = colors.textPrimary,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }
        }

        // The panel's visibility follows the same tools state the toggle flips, and
        // AnimatedVisibility animates the panel in and out instead of swapping it abruptly.
        AnimatedVisibility(visible = isToolsExpanded(toolsState)) {
            // The arguments are passed by position, so their order must match ReaderToolsPanel's
            // parameter order exactly; swapping two lambdas of the same type would still compile.
            ReaderToolsPanel(
                reciters,
                reciter,
                colors,
                onReciterSelected,
                onToolsValueChange,
                toolsValue,
                ambientSound,
                onAmbientClick,
                lightingMode,
                onLightingClick,
                toolsPanelState,
                toolsFlag,
                onToolsActionA,
                onToolsActionB,
            )
        }
    }
}

// Tools icon is highlighted in gold while the tools panel is expanded
@Composable
private fun readerToolsToggleIcon(colors: NoorExtendedColors, toolsState: MutableState<Boolean>) {
    // Reading toolsState inside this small composable subscribes the icon to it, so the tint
    // updates whenever the header toggle or the immersive button writes a new value.
    Icon(
        imageVector = Icons.Rounded.Tune,
        contentDescription = "أدوات القراءة",
        tint = if (isToolsExpanded(toolsState)) colors.goldPrimary else colors.textPrimary,
    )
}

/*
 * Builds the reader screen's settings panel as a stateless composable, except for the memorization
 * flag, which it flips directly through the shared MutableState the caller passes in. Every other
 * change leaves through a callback, so the caller owns font size, ambient sound, lighting mode,
 * sepia, the reciter dialog and reciter selection, and the panel only shows whatever values come
 * back on the next recomposition. The panel stacks two control rows and, when there are reciters,
 * a horizontal reciter strip. Each strip entry is drawn by ReciterChipItem, which receives the
 * reciter list and the entry's index, the current selection, the colors and onSelectReciter.
 */
// Animated content of the reader screen: the font size controls, the ambient sound and
// theme controls, the memorization and sepia filter chips, the reciter picker and the
// reciter list.
@Composable
internal fun AnimatedVisibilityScope.ReaderToolsPanel(
    availableReciters: List<Reciter>,
    selectedReciter: Reciter,
    colors: NoorExtendedColors,
    onSelectReciter: (Reciter) -> Unit,
    onChangeFont: (Float) -> Unit,
    fontSize: Float,
    ambientSoundState: com.example.domain.engine.AmbientSoundState,
    onToggleAmbientSound: () -> Unit,
    lightingMode: com.example.ui.theme.NoorLightingMode,
    onToggleTheme: () -> Unit,
    memorizationTestState: MutableState<Boolean>,
    sepiaEnabled: Boolean,
    onToggleSepia: () -> Unit,
    onShowReciterDialog: () -> Unit
) {
    // The 8dp spacedBy puts an even gap between the two control rows and the reciter strip. When
    // the strip is skipped, no trailing gap is left behind.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Reading controls row: Font Size + Ambient Sound + Theme Toggle
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Font size controls
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onChangeFont receives a relative step, not a new size. For example, at size 18
                // the caller would need to apply -2 to reach 16, so any lower bound is the
                // caller's job. minimumInteractiveComponentSize enlarges the touch target to
                // Material's minimum even though the icon is small. The test tag lets UI tests
                // find this button.
                IconButton(
                    onClick = { onChangeFont(-2f) },
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .testTag("quran_font_decrease")
                ) {
                    // The button has no text, so this contentDescription is its only accessibility
                    // label. The tint uses textPrimary so the icons stand apart from the gold size
                    // label between them.
                    Icon(
                        imageVector = Icons.Rounded.Remove,
                        contentDescription = "تصغير الخط",
                        tint = colors.textPrimary
                    )
                }
                // toInt truncates toward zero, so a fractional size such as 17.9 is shown as 17.
                // Whole-number steps of 2 starting from a whole size always display exactly.
                Text(
                    text = "الخط ${fontSize.toInt()}",
                    color = colors.goldPrimary,
                    style = MaterialTheme.typography.labelMedium
                )
                // This button mirrors the decrease button with a +2 step. Together they change the
                // size in symmetric increments, and each button has its own test tag.
                IconButton(
                    onClick = { onChangeFont(2f) },
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .testTag("quran_font_increase")
                ) {
                    // As with the decrease button, this description is the button's spoken label
                    // because it shows no visible text.
                    Icon(
                        imageVector = Icons.Rounded.Add,
                        contentDescription = "تكبير الخط",
                        tint = colors.textPrimary
                    )
                }
            }

            // Ambient sound + Theme toggle
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Ambient sound control
                com.example.ui.components.AmbientSoundControlPill(
                    soundState = ambientSoundState,
                    onToggleMute = onToggleAmbientSound,
                    compact = true
                )

                // Theme toggle
                com.example.ui.components.ThemeModeToggleChip(
                    lightingMode = lightingMode,
                    onCycleMode = onToggleTheme
                )
            }
        }

        // Reciter selection + Memorization + Sepia toggle
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Memorization Mode toggle
            FilterChip(
                selected = memorizationTestState.value,
                onClick = { memorizationTestState.value = !memorizationTestState.value },
                label = {
                    Text(
                        text = if (memorizationTestState.value) "إظهار الحفظ" else "اختبار الحفظ",
                        style = MaterialTheme.typography.labelSmall
                    )
                },
                leadingIcon = {
                    Icon(
                        imageVector = if (memorizationTestState.value) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = colors.goldPrimary.copy(alpha = 0.22f),
                    selectedLabelColor = colors.goldPrimary
                )
            )

            // Sepia Mode toggle
            FilterChip(
                selected = sepiaEnabled,
                onClick = onToggleSepia,
                label = {
                    Text(
                        text = "الوضع الدافئ",
                        style = MaterialTheme.typography.labelSmall
                    )
                },
                modifier = Modifier.testTag("quran_sepia_toggle"),
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Rounded.WbSunny,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = colors.goldPrimary.copy(alpha = 0.22f),
                    selectedLabelColor = colors.goldPrimary
                )
            )

            // Reciter picker button
            TextButton(
                onClick = onShowReciterDialog,
                modifier = Modifier.testTag("reciter_picker_button")
            ) {
                // The description is null because the reciter's name in the same button already
                // gives its meaning, so screen readers do not announce the icon twice.
                Icon(
                    imageVector = Icons.Rounded.RecordVoiceOver,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = colors.goldPrimary
                )
                // Adds a fixed 4dp gap between the icon and the name inside the button's own row
                // layout.
                Spacer(Modifier.width(4.dp))
                // removePrefix drops the leading title and its trailing space only when the name
                // starts with exactly that text. Any other name is shown unchanged. This shortens
                // the label so the button fits beside the two chips.
                Text(
                    text = selectedReciter.nameArabic.removePrefix("الشيخ "),
                    color = colors.goldPrimary,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }

        // Reciter selection list
        if (availableReciters.isNotEmpty()) {
            // The strip is composed only when availableReciters is non-empty, so an empty list
            // leaves no blank scroll area. LazyRow builds entries as they scroll into view rather
            // than all at once.
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Items are addressed by index within 0 until size, so the lookup cannot go out of
                // range. Keying by id lets each item keep its identity when the list is reordered,
                // but ids must be unique, because LazyRow throws when two items share a key.
                items(availableReciters.size, key = { availableReciters[it].id }) { recIndex ->
                    ReciterChipItem(availableReciters, selectedReciter, colors, onSelectReciter).invoke(this, recIndex)
                }
            }
        }
    }
}

/*
 * Renders one card of the surah reader and the action bar for a selected ayah, using Jetpack
 * Compose. SanctuaryCardContent joins a card's ayahs into a single annotated text in which each
 * ayah is a clickable span. It records each ayah's start offset in the shared ayahOffsets map and
 * the measured layout in textLayouts, both keyed by cardIndex. Clicks write into the shared
 * selection and expansion state. SelectedAyahBar reads that selection back and turns menu choices
 * into pending state, onSurahAction or onToggleBookmark calls, so opening sheets or sharing is
 * left to whoever owns those MutableStates.
 */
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
    onToggleBookmark: (surahId: Int, ayahNumber: Int) -> Unit,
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
                    text = "الآية ${selectedAyah.numberInSurah} • ${surah.nameArabic}",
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
                                // For an ayah that is already bookmarked, the choice removes the
                                // bookmark through onToggleBookmark without opening the sheet.
                                onToggleBookmark(surah.id, selectedAyah.numberInSurah)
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

/*
 * Draws one ayah's header row: a gold ayah-number label at the start and a group of action buttons
 * at the end. The row keeps no state of its own. It reads the playback state, the bookmark flag
 * and the caller's MutableState holders, and hands each click to a small helper together with
 * those holders. Any change those clicks make therefore lives with the caller and only shows up
 * when the caller recomposes this row.
 */
// Action row shown beside one ayah, with its play, tafsir, bookmark, copy and share controls.
@Composable
private fun AyahItemRow(
    recitationState: RecitationState,
    surah: Surah,
    ayah: Ayah,
    colors: NoorExtendedColors,
    onPlay: (Surah, Ayah) -> Unit,
    selectedAyahNumber: MutableState<Int?>,
    onBookmark: (Ayah) -> Unit,
    context: Context,
    copyScope: CoroutineScope,
    isBookmarked: Boolean,
    hasCopied: MutableState<Boolean>,
    copyError: MutableState<Boolean>,
    showShareCard: MutableState<Ayah?>
) {
    // SpaceBetween puts the label against the start edge and the whole action group against the
    // end edge, whatever the row width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Ayah number label
        val isPlaying = recitationState.status == AudioPlaybackStatus.PLAYING &&
                recitationState.surahId == surah.id && recitationState.ayahNumber == ayah.numberInSurah
        // The isPlaying flag computed above needs all three conditions to hold. For example, if
        // surah 2, ayah 3 is PLAYING, only the row for ayah 3 of surah 2 counts as playing. Ayah 3
        // of any other surah does not, and neither does a paused surah 2, ayah 3.
        Text(
            text = "آية ${ayah.numberInSurah}",
            color = colors.goldPrimary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge
        )

        // Action bar
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Play / Pause toggle
            TextButton(
                onClick = { playAyah(onPlay, surah, ayah) }
            ) {
                // Only the label switches with isPlaying. Both states use the same onClick to
                // playAyah, so any difference between pausing and playing is handled beyond this
                // row.
                Text(
                    text = if (isPlaying) "إيقاف" else "تلاوة",
                    color = colors.goldPrimary
                )
            }

            // Tafsir sheet
            TextButton(
                onClick = { selectAyahNumber(selectedAyahNumber, ayah.numberInSurah) }
            ) {
                // Passes the caller-owned selectedAyahNumber holder along with this ayah's number
                // in its surah, not its global ayah number.
                Text("تفسير", color = colors.emeraldAccent)
            }

            // Bookmark
            IconButton(
                onClick = { toggleBookmark(onBookmark, ayah) },
                modifier = Modifier.minimumInteractiveComponentSize()
            ) {
                // The filled or outlined icon depends only on the isBookmarked parameter. A click
                // does not change it here; the icon updates once the caller passes a new value.
                Icon(
                    imageVector = if (isBookmarked) Icons.Rounded.Bookmark else Icons.Rounded.BookmarkBorder,
                    contentDescription = "حفظ الآية",
                    modifier = Modifier.size(18.dp),
                    tint = colors.goldPrimary
                )
            }

            // Copy
            IconButton(
                onClick = { copyAyah(ayah, context, surah, copyScope, hasCopied, copyError) },
                modifier = Modifier.minimumInteractiveComponentSize()
            ) {
                // The coroutine scope and both result flags come from the caller, so the copy
                // outcome is stored outside this row.
                Icon(Icons.Rounded.ContentCopy, contentDescription = "نسخ", modifier = Modifier.size(18.dp), tint = colors.textSecondary)
            }

            // Share card
            IconButton(
                onClick = { shareAyah(ayah, surah, showShareCard) },
                modifier = Modifier.minimumInteractiveComponentSize()
            ) {
                // Hands over the caller's showShareCard holder, which is typed to hold an Ayah.
                Icon(Icons.Rounded.Share, contentDescription = "بطاقة", modifier = Modifier.size(18.dp), tint = colors.emeraldAccent)
            }
        }
    }
}

// Small readers and writers of the caller-owned state holders used by the reader's top bar.
private fun setJumpDialogVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setImmersiveMode(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setToolsExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isToolsExpanded(state: MutableState<Boolean>): Boolean = state.value

private fun currentAyahNumber(state: State<Int>): Int = state.value

private fun readerStatusMessage(state: MutableState<String?>): String? = state.value

private fun setBookmarksSheetVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Helpers of the ayah action row: each forwards a tap to its callback or state holder.
private fun playAyah(onPlay: (Surah, Ayah) -> Unit, surah: Surah, ayah: Ayah) {
    onPlay(surah, ayah)
}

private fun selectAyahNumber(selectedAyahNumber: MutableState<Int?>, ayahNumber: Int) {
    selectedAyahNumber.value = ayahNumber
}

private fun toggleBookmark(onBookmark: (Ayah) -> Unit, ayah: Ayah) {
    onBookmark(ayah)
}

// Copies the ayah with its surah name and number; hasCopied shows for 2 s, copyError is set when
// the clipboard refuses the clip.
private fun copyAyah(
    ayah: Ayah,
    context: Context,
    surah: Surah,
    copyScope: CoroutineScope,
    hasCopied: MutableState<Boolean>,
    copyError: MutableState<Boolean>,
) {
    val copied = runCatching {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(surah.nameArabic, QuranSearchHelper.buildCopyText(surah, ayah)))
    }.isSuccess
    copyError.value = !copied
    hasCopied.value = copied
    copyScope.launch {
        kotlinx.coroutines.delay(2000)
        hasCopied.value = false
    }
}

// Asks for the share card of the ayah of this surah; whoever observes showShareCard opens the
// designer.
private fun shareAyah(ayah: Ayah, surah: Surah, showShareCard: MutableState<Ayah?>) {
    showShareCard.value = ayah
}
