/*
 * Provides the reader screen's player dock and small helpers that forward ayah actions to
 * caller-supplied callbacks. The dock composable reads playback and download state and passes
 * every user action straight back to the caller. Its expanded flag is a MutableState owned by the
 * caller, and toggling it flips that shared value. The helpers pull the in-surah ayah number out
 * of the models, and the scroll helpers run the suspend scroll in a coroutine launched in the
 * given scope.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.domain.model.Ayah
import com.example.domain.model.QuranAudioDownloadState
import com.example.domain.model.RecitationState
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun PlayerDockContent(
    surah: Surah,
    reciter: Reciter,
    recitationState: RecitationState,
    playbackSpeed: Float,
    isExpanded: MutableState<Boolean>,
    onRangeChanged: (Boolean, Int, Int, Int, Int) -> Unit,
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
            reciter = reciter,
            recitationState = recitationState,
            playbackSpeed = playbackSpeed,
            isExpanded = isExpanded.value,
            onToggleExpand = { isExpanded.value = !isExpanded.value },
            // The total ayah count of the surah is appended to the range reported by the dock
            onAyahRangeChanged = { isSingle, start, end, repeat -> onRangeChanged(isSingle, start, end, repeat, surah.ayahCount) },
            onAyahNavigate = { onAyahSelected(surah, it) },
            onPlayPause = onPlayPause,
            onStop = onStop,
            onSeek = onSeek,
            onSpeedChange = onSpeedChange,
            onPrevAyah = onPrevAyah,
            onNextAyah = onNextAyah,
            onRepeatAyah = onRepeat,
            downloadState = downloadState,
            onDownload = onDownload,
            onCancelDownload = onCancelDownload,
            onClose = onDismiss,
            modifier = Modifier.padding(start = 12.dp, end = 12.dp, bottom = 92.dp)
        )
    }
}

/**
 * Passes the ayah's position inside the surah, so ayah 5 of a surah becomes (surah, 5).
 */
private fun playFromAyah(onPlayFromAyah: (Surah, Int) -> Unit, surah: Surah, ayah: Ayah) {
    onPlayFromAyah(surah, ayah.numberInSurah)
}

private fun selectAyah(onAyahSelected: (Int) -> Unit, ayah: Ayah) {
    onAyahSelected(ayah.numberInSurah)
}

/**
 * Two String parameters sit on either side of the Int, so swapping the name and text arguments
 * would still compile. The call order has to match the callback's declared order.
 */
private fun saveAyahNote(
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
