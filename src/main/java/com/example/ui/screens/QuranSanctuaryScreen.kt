/*
 * Picks one of three Quran views from hoisted state and passes every user action up through
 * callbacks. If the surah list is empty it shows a loading or error message and stops. Otherwise
 * it resolves the selected surah and the active reciter, then shows either the reader for that
 * surah or the searchable index. The reciter sheet can be opened from either view and is the only
 * state held here. While a surah is open, it also refreshes that surah's audio download state and
 * handles the system back press.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.data.local.CuratedQuranData
import com.example.domain.engine.AmbientSoundState
import com.example.domain.model.QuranAudioDownloadState
import com.example.domain.model.RecitationState
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.ui.theme.NoorLightingMode

// Top-level Quran screen: draws the empty state, the surah reader or the surah index, and the reciter sheet.
@Composable
fun QuranSanctuaryScreen(
    selectedSurahId: Int?,
    surahs: List<Surah>,
    isLoading: Boolean,
    statusMessage: String?,
    isTafsirOpen: Boolean,
    requestedAyahKey: String?,
    requestedAyahId: Int?,
    onConsumeRequestedAyahScroll: () -> Unit,
    onRetryTafsir: () -> Unit,
    searchQuery: String,
    lastReadSurahId: Int,
    lastReadAyahNumber: Int,
    fontSize: Float,
    isReadingMode: Boolean,
    autoScroll: Boolean = false,
    bookmarkedAyahKeys: Set<String>,
    favoriteSurahIds: Set<Int>,
    selectedReciterId: String,
    favoriteReciterIds: Set<String>,
    playbackSpeed: Float,
    recitationState: RecitationState,
    quranAudioDownloadState: QuranAudioDownloadState,
    lightingMode: NoorLightingMode,
    ambientSoundState: AmbientSoundState,
    onCycleLightingMode: () -> Unit,
    onToggleAmbientMute: () -> Unit,
    onToggleReadingMode: () -> Unit,
    onOpenTafsir: () -> Unit = {},
    onToggleBookmarkAyah: (Int, Int) -> Unit,
    onToggleFavoriteSurah: (Int) -> Unit,
    onSaveAyahReflection: (String, Int, String, String) -> Unit,
    onMarkAyahRead: (Int, Int) -> Unit,
    onSearchChange: (String) -> Unit,
    onOpenSurah: (Int, Int) -> Unit,
    onCloseSurah: () -> Unit,
    onAdjustFontSize: (Float) -> Unit,
    onSelectReciter: (Reciter) -> Unit,
    onToggleFavoriteReciter: (String) -> Unit,
    onSetPlaybackSpeed: (Float) -> Unit,
    onCycleRepeatMode: () -> Unit,
    onUpdateHifzLoop: (Boolean, Int?, Int?, Int?, Int?) -> Unit,
    onPlayNextAyah: (Surah) -> Unit,
    onPlayPreviousAyah: (Surah) -> Unit,
    onSeekRecitation: (Float) -> Unit,
    onPlayOrToggleAyah: (Surah, Int) -> Unit,
    onStopRecitation: () -> Unit,
    onRefreshQuranAudioDownload: (Surah, Reciter) -> Unit,
    onDownloadQuranSurahAudio: (Surah, Reciter) -> Unit,
    onCancelQuranSurahAudioDownload: (Surah, Reciter) -> Unit,
    onDeleteQuranSurahAudio: (Surah, Reciter) -> Unit,
    selectedTafsirKey: String? = null,
    onClearSearch: () -> Unit = {}
) {
    // An empty list stops everything below from running. Because of the early return, the
    // remembered values further down leave composition, so the reciter sheet flag starts again at
    // false once surahs arrive.
    if (surahs.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // isLoading only matters while the list is empty. Once surahs exist, a reload that
                // is still running does not hide the content.
                if (isLoading) {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                    Text("جارٍ تجهيز المصحف الشريف...")
                } else {
                    // A null statusMessage falls back to the fixed unavailable-data text. Either
                    // message uses the error colour.
                    Text(
                        statusMessage ?: "بيانات المصحف غير متاحة حالياً",
                        color = MaterialTheme.colorScheme.error,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        return
    }

    // This is recomputed only when the id or the list changes. A null id, or an id with no match,
    // gives null and so shows the index. For example, selectedSurahId = 2 with no surah of id 2 in
    // the list falls through to the index.
    val selectedSurah = remember(selectedSurahId, surahs) {
        selectedSurahId?.let { surahId -> surahs.firstOrNull { it.id == surahId } }
    }
    // Keyed only on selectedReciterId, because the curated reciter list is read directly rather
    // than passed in. An unknown id falls back to the first curated reciter. first() throws if
    // that list is empty, so the list must have at least one entry.
    val activeReciter = remember(selectedReciterId) {
        CuratedQuranData.reciters.firstOrNull { it.id == selectedReciterId } ?: CuratedQuranData.reciters.first()
    }

    // Local UI state that both views set through onShowReciterSheet. It is cleared only by the
    // sheet's own select and dismiss callbacks.
    var showReciterSheet by remember { mutableStateOf(false) }

    if (selectedSurah != null) {
        // The effect runs again whenever the surah or the reciter changes. For example, switching
        // reciter while reading surah 18 asks for the download state of surah 18 with the new
        // reciter. It is cancelled when the reader leaves composition.
        LaunchedEffect(selectedSurah.id, activeReciter.id) {
            onRefreshQuranAudioDownload(selectedSurah, activeReciter)
        }
        // The handler exists only while the reader is composed, so back closes the surah first. In
        // the index view, back falls through to the enclosing handler.
        BackHandler {
            onCloseSurah()
        }
        // Several callbacks are wrapped to bind selectedSurah, its id or activeReciter. The reader
        // then passes only an ayah id or nothing at all. Both the bound onToggleBookmark and the
        // raw two-argument onToggleBookmarkAyah are passed, so bookmarks can be toggled for other
        // surahs as well.
        SurahReaderView(
            surah = selectedSurah,
            surahs = surahs,
            activeReciter = activeReciter,
            fontSize = fontSize,
            isReadingMode = isReadingMode,
            autoScroll = autoScroll,
            bookmarkedAyahKeys = bookmarkedAyahKeys,
            favoriteReciterIds = favoriteReciterIds,
            playbackSpeed = playbackSpeed,
            recitationState = recitationState,
            quranAudioDownloadState = quranAudioDownloadState,
            isTafsirOpen = isTafsirOpen,
            requestedAyahKey = requestedAyahKey,
            requestedAyahId = requestedAyahId,
            onConsumeRequestedAyahScroll = onConsumeRequestedAyahScroll,
            onRetryTafsir = onRetryTafsir,
            lightingMode = lightingMode,
            ambientSoundState = ambientSoundState,
            onCycleLightingMode = onCycleLightingMode,
            onToggleAmbientMute = onToggleAmbientMute,
            onToggleReadingMode = onToggleReadingMode,
            onOpenTafsir = onOpenTafsir,
            onToggleBookmark = { ayahId -> onToggleBookmarkAyah(selectedSurah.id, ayahId) },
            onToggleBookmarkAyah = onToggleBookmarkAyah,
            onSaveAyahReflection = onSaveAyahReflection,
            onClose = onCloseSurah,
            onOpenSurah = onOpenSurah,
            onMarkAyahRead = { ayahId -> onMarkAyahRead(selectedSurah.id, ayahId) },
            onAdjustFontSize = onAdjustFontSize,
            onSelectReciter = onSelectReciter,
            onShowReciterSheet = { showReciterSheet = true },
            onSetPlaybackSpeed = onSetPlaybackSpeed,
            onCycleRepeatMode = onCycleRepeatMode,
            onUpdateHifzLoop = onUpdateHifzLoop,
            onPlayNextAyah = { onPlayNextAyah(selectedSurah) },
            onPlayPreviousAyah = { onPlayPreviousAyah(selectedSurah) },
            onSeekRecitation = onSeekRecitation,
            onPlayOrToggleAyah = onPlayOrToggleAyah,
            onStopRecitation = onStopRecitation,
            onDownloadAudio = { onDownloadQuranSurahAudio(selectedSurah, activeReciter) },
            onCancelAudioDownload = { onCancelQuranSurahAudioDownload(selectedSurah, activeReciter) },
            onDeleteStoredAudio = { onDeleteQuranSurahAudio(selectedSurah, activeReciter) }
        )
    } else {
        // The index receives the raw callbacks because no surah is selected here. onOpenSurah
        // takes a surah id and an ayah number, and there is no BackHandler in this branch.
        SurahIndexView(
            surahs = surahs,
            searchQuery = searchQuery,
            lastReadSurahId = lastReadSurahId,
            lastReadAyahNumber = lastReadAyahNumber,
            bookmarkedAyahKeys = bookmarkedAyahKeys,
            favoriteSurahIds = favoriteSurahIds,
            activeReciter = activeReciter,
            playbackSpeed = playbackSpeed,
            recitationState = recitationState,
            ambientSoundState = ambientSoundState,
            onToggleAmbientMute = onToggleAmbientMute,
            onToggleBookmarkAyah = onToggleBookmarkAyah,
            onToggleFavoriteSurah = onToggleFavoriteSurah,
            onSearchChange = onSearchChange,
            onOpenSurah = onOpenSurah,
            onPlayOrToggleAyah = onPlayOrToggleAyah,
            onStopRecitation = onStopRecitation,
            onSetPlaybackSpeed = onSetPlaybackSpeed,
            onShowReciterSheet = { showReciterSheet = true },
            selectedTafsirKey = selectedTafsirKey,
            onClearSearch = onClearSearch
        )
    }

    // The sheet is composed after either view, so it sits on top of whichever one is showing.
    if (showReciterSheet) {
        // It receives the resolved activeReciter.id, not the raw selectedReciterId. This way a
        // fallback reciter still appears selected. Picking a reciter both reports it and closes
        // the sheet, while toggling a favourite leaves the sheet open.
        ReciterSelectionSheet(
            selectedReciterId = activeReciter.id,
            favoriteReciterIds = favoriteReciterIds,
            onSelectReciter = {
                onSelectReciter(it)
                showReciterSheet = false
            },
            onToggleFavoriteReciter = onToggleFavoriteReciter,
            onDismiss = { showReciterSheet = false }
        )
    }

}
