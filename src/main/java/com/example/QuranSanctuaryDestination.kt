/*
 * Renders the Quran sanctuary destination by turning state holders from the shell into plain
 * values and passing them, with view-model method references, to QuranSanctuaryScreen. Data flows
 * one way. Every State is read during composition, so a change to any of them recomposes the
 * screen, while user actions go back through the model's methods. The only state this code writes
 * is the pending search query holder, which it clears to null when the screen asks to clear the
 * search.
 */
package com.example

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import com.example.domain.engine.AmbientSoundState
import com.example.domain.model.QuranAudioDownloadState
import com.example.domain.model.RecitationState
import com.example.domain.model.Surah
import com.example.data.local.UserPreferencesState
import com.example.ui.screens.QuranSanctuaryScreen
import com.example.ui.viewmodel.NoorViewModel

// Destination content for the Quran sanctuary: reads the shell's state holders and
// wires the view model's actions into the screen.
@Composable
internal fun QuranSanctuaryDestination(
    model: NoorViewModel,
    quranFilterKeyState: MutableState<String?>,
    surahIdState: State<Int?>,
    surahsState: State<List<Surah>>,
    quranLoadingState: State<Boolean>,
    quranLoadErrorState: State<String?>,
    tafsirLoadingState: State<Boolean>,
    tafsirLoadErrorState: State<String?>,
    requestedAyahState: State<Int?>,
    quranSearchState: State<String>,
    preferencesState: State<UserPreferencesState>,
    recitationState: State<RecitationState>,
    downloadState: State<QuranAudioDownloadState>,
    ambientState: State<AmbientSoundState>,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    // Reading each holder here subscribes this composable to it, whether through .value or a by
    // delegate. Both forms behave the same for recomposition, and the values are snapshots for
    // this composition only.
    val surahId = surahIdState.value
    val surahs by surahsState
    val quranLoading by quranLoadingState
    val quranLoadError = quranLoadErrorState.value
    val tafsirLoading by tafsirLoadingState
    val tafsirLoadError = tafsirLoadErrorState.value
    val requestedAyah = requestedAyahState.value
    val quranSearch = quranSearchState.value
    // One preferences snapshot feeds many screen parameters below: last-read position, font size,
    // mushaf and sepia modes, bookmarks, favorites, reciter, speed and lighting. A change to any
    // single preference therefore recomposes the whole call.
    val preferences = preferencesState.value

    // Arguments map by name as written: quranLoading goes to isLoading, quranLoadError to
    // statusMessage, tafsirLoading to isTafsirLoading, tafsirLoadError to tafsirLoadError and
    // requestedAyah to requestedAyahId. Recitation, download and ambient states are read inline at
    // the call. initialFilterKey mirrors quranFilterKeyState, and onConsumeFilterKey writes null into
    // it, so once the screen calls onConsumeFilterKey, the next recomposition passes null. Actions are bound method references on model, so the screen receives only functions,
    // never the view model itself.
    QuranSanctuaryScreen(
        selectedSurahId = surahId,
        surahs = surahs,
        isLoading = quranLoading,
        statusMessage = quranLoadError,
        isTafsirLoading = tafsirLoading,
        tafsirLoadError = tafsirLoadError,
        requestedAyahId = requestedAyah,
        onConsumeRequestedAyahScroll = model::consumeRequestedAyahScroll,
        onRetryTafsir = model::retryTafsir,
        searchQuery = quranSearch,
        lastReadSurahId = preferences.lastReadSurahId,
        lastReadAyahNumber = preferences.lastReadAyahNumber,
        fontSize = preferences.quranFontSizeSp,
        isMushafMode = preferences.quranContinuousMushafMode,
        sepiaMode = preferences.quranSepiaMode,
        bookmarkedAyahKeys = preferences.bookmarkedAyahKeys,
        favoriteSurahIds = preferences.favoriteSurahIds,
        selectedReciterId = preferences.selectedReciterId,
        favoriteReciterIds = preferences.favoriteReciterIds,
        playbackSpeed = preferences.quranPlaybackSpeed,
        recitationState = recitationState.value,
        quranAudioDownloadState = downloadState.value,
        lightingMode = preferences.lightingMode,
        ambientSoundState = ambientState.value,
        onCycleLightingMode = model::cycleLightingMode,
        onToggleAmbientMute = model::toggleAmbientMute,
        onToggleReadingMode = model::toggleQuranReadingMode,
        onToggleSepiaMode = model::toggleQuranSepiaMode,
        onToggleBookmarkAyah = model::toggleBookmarkedAyah,
        onToggleFavoriteSurah = model::toggleFavoriteSurah,
        onSaveAyahReflection = model::saveAyahReflectionToJournal,
        onMarkAyahRead = model::markAyahRead,
        onSearchChange = model::updateQuranSearch,
        onOpenSurah = model::openSurah,
        onCloseSurah = model::closeSurahReader,
        onAdjustFontSize = model::adjustQuranFontSize,
        onSelectReciter = model::selectReciter,
        onToggleFavoriteReciter = model::toggleFavoriteReciter,
        onSetPlaybackSpeed = model::setQuranPlaybackSpeed,
        onCycleRepeatMode = model::cycleQuranRepeatMode,
        onUpdateHifzLoop = model::updateQuranHifzLoop,
        onPlayNextAyah = model::playNextAyah,
        onPlayPreviousAyah = model::playPreviousAyah,
        onSeekRecitation = model::seekRecitation,
        onPlayOrToggleAyah = model::playOrToggleAyah,
        onStopRecitation = model::stopRecitation,
        onRefreshQuranAudioDownload = model::refreshQuranAudioDownload,
        onDownloadQuranSurahAudio = model::downloadQuranSurahAudio,
        onCancelQuranSurahAudioDownload = model::cancelQuranSurahAudioDownload,
        onDeleteQuranSurahAudio = model::deleteQuranSurahAudio,
        initialFilterKey = quranFilterKeyState.value,
        onConsumeFilterKey = {
            quranFilterKeyState.value = null
        }
    )
}
