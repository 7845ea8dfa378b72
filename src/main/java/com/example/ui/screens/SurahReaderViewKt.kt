/*
 * Draws the surah reading screen by choosing a color palette and handing every piece of state and
 * every callback to `SurahReaderView$lambda$3`. When `sepiaMode` is on, the ambient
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
    showTranslation: Boolean,
    sepiaMode: Boolean = false,
    bookmarkedAyahKeys: Set<String>,
    favoriteReciterIds: Set<String>,
    recitationProgress: Float,
    recitationState: RecitationState,
    quranAudioDownloadState: QuranAudioDownloadState,
    showTafsir: Boolean,
    tafsirText: String?,
    scrollToAyah: Int?,
    onConsumeRequestedAyahScroll: () -> Unit,
    onRetryTafsir: () -> Unit,
    lightingMode: NoorLightingMode,
    ambientSoundState: AmbientSoundState,
    onCycleLightingMode: () -> Unit,
    onToggleAmbientMute: () -> Unit,
    onToggleReadingMode: () -> Unit,
    onOpenSettings: () -> Unit = {},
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
                    backgroundTop = Color(0xFFF3E6CE),
                    backgroundBottom = Color(0xFFE7D3B0),
                    accentGold = Color(0xFF8C5F13),
                    accentGoldLight = Color(0xFFAB761B),
                    accentEmerald = Color(0xFF146C50),
                    accentEmeraldSoft = Color(0xFFDFEAD9),
                    cardSurface = Color(0xF6FAF1DF),
                    cardBorder = Color(0x3D8C5F13),
                    glowColor = Color(0x33C59B38),
                    shadowColor = Color(0x1F332211),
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
    `SurahReaderView$lambda$3`(
        surah = surah,
        favoriteReciterIds = favoriteReciterIds,
        showTranslation = showTranslation,
        scrollToAyah = scrollToAyah,
        onConsumeRequestedAyahScroll = onConsumeRequestedAyahScroll,
        recitationState = recitationState,
        sepiaMode = sepiaMode,
        bookmarkedAyahKeys = bookmarkedAyahKeys,
        showTafsir = showTafsir,
        tafsirText = tafsirText,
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
        onOpenSettings = onOpenSettings,
        onOpenReciterPicker = onOpenReciterPicker,
        recitationProgress = recitationProgress,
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
