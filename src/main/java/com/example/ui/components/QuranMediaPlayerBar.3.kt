/*
 * Builds the collapsible audio player dock for one surah from recitation and download state
 * supplied by the caller. Playback flags count only when the shared recitation state refers to
 * this surah, and download flags only when the download record matches both this surah and the
 * active reciter. Three remembered UI flags, the derived values and all callbacks are handed to
 * the body composable inside a bordered Surface.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.domain.model.AudioPlaybackStatus
import com.example.domain.model.QuranAudioDownloadState
import com.example.domain.model.RecitationState
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.ui.theme.LocalNoorColors

/**
 * Advanced audio player dock: playback, reciter, speed, repeat, Hifz loop,
 * word hiding and surah audio download controls on a glass surface.
 */
@Composable
fun QuranInteractiveMediaPlayerDock(
    surah: Surah,
    activeReciter: Reciter,
    recitationState: RecitationState,
    progress: Float,
    hideWords: Boolean,
    onToggleHideWordsForHifzTest: () -> Unit,
    onUpdateHifzLoop: (Boolean, Int?, Int?, Int) -> Unit,
    onPlayOrToggleAyah: (Int) -> Unit,
    onPlayNextAyah: () -> Unit,
    onPlayPreviousAyah: () -> Unit,
    onSeek: (Float) -> Unit,
    onSetSpeed: (Float) -> Unit,
    onCycleRepeatMode: () -> Unit,
    onStop: () -> Unit,
    onOpenReciterPicker: () -> Unit,
    audioDownloadState: QuranAudioDownloadState,
    onDownloadSurahAudio: () -> Unit,
    onCancelSurahAudioDownload: () -> Unit,
    onDeleteSurahAudio: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = LocalNoorColors.current

    // Remembered state keeps expansion and menu visibility across recompositions but resets when
    // the dock leaves composition; the dock and both menus start closed.
    val isExpanded = remember { mutableStateOf(false) }
    val showSpeedMenu = remember { mutableStateOf(false) }
    val showHifzSettings = remember { mutableStateOf(false) }

    val hifzLoop = recitationState.hifzLoop

    // Dynamic state calculation
    val isPlayerActive =
            recitationState.surahId == surah.id &&
                    recitationState.status != AudioPlaybackStatus.IDLE
    // When the recitation belongs to another surah (state surahId 2 while this dock shows surah
    // 1), the dock falls back to ayah 1 and reports neither playing nor loading, even if the
    // status is PLAYING.
    val ayahNumber = if (isPlayerActive) recitationState.ayahNumber else 1
    val isPlaying =
            isPlayerActive && recitationState.status == AudioPlaybackStatus.PLAYING
    val isLoading =
            isPlayerActive && recitationState.status == AudioPlaybackStatus.LOADING

    // Download status calculation
    val currentDownloadId = audioDownloadState.surahId
    // True whenever the download record names this surah and reciter, whether that download is
    // running, complete or stopped; the same surah under a different reciter does not match.
    val isDownloadingThis =
            currentDownloadId == surah.id && 
            audioDownloadState.reciterId == activeReciter.id
    // Progress from a record for another surah or reciter is ignored, so the count reads 0.
    val downloadedCount =
            if (isDownloadingThis) audioDownloadState.downloadedAyahs else 0
    val isActivelyDownloadingThis =
            isDownloadingThis && audioDownloadState.isDownloading
    // Set while any download runs that is not this surah and reciter pair, including this same
    // surah for another reciter.
    val isDownloadingOther =
            audioDownloadState.isDownloading && !isDownloadingThis
    val isFullyDownloaded =
            isDownloadingThis && audioDownloadState.isComplete

    // The gold outline at 65% alpha marks playback of this surah or an enabled Hifz loop, so an
    // enabled loop highlights the dock even while playback is idle.
    val borderColor = if (isPlayerActive || hifzLoop.enabled) {
        colors.goldPrimary.copy(alpha = 0.65f)
    } else {
        colors.glassBorder
    }

    Surface(
            modifier =
                    modifier.fillMaxWidth()
                            .testTag("advanced_audio_player_dock"),
            shape = RoundedCornerShape(24.dp),
            color = colors.glassSurface,
            shadowElevation = 10.dp,
            border = BorderStroke(1.1.dp, borderColor)
    ) {
        // The state holders themselves are passed rather than their current values, so the body
        // can both read and change them.
        quranInteractiveMediaPlayerDockLambda9(
                isPlayerActive,
                colors,
                recitationState,
                onPlayOrToggleAyah,
                ayahNumber,
                onPlayPreviousAyah,
                onPlayNextAyah,
                isLoading,
                isPlaying,
                isExpanded,
                activeReciter,
                progress,
                surah,
                hifzLoop,
                onSeek,
                onOpenReciterPicker,
                onCycleRepeatMode,
                onStop,
                showSpeedMenu,
                showHifzSettings,
                onSetSpeed,
                onUpdateHifzLoop,
                hideWords,
                onToggleHideWordsForHifzTest,
                isActivelyDownloadingThis,
                downloadedCount,
                isDownloadingThis,
                audioDownloadState,
                isDownloadingOther,
                onCancelSurahAudioDownload,
                isFullyDownloaded,
                onDeleteSurahAudio,
                onDownloadSurahAudio
        )
    }
}
