/*
 * Connects the screen's recitation and surah-audio-download actions to the audio controller, the
 * download repository and preferences, and exposes the results as flow state. Playback calls stop
 * the ambient engine's background sound first, and then mark the ayah that ended up playing as
 * read. Download status lives in one shared state flow. Refresh, download and cancel all write to
 * it. A generation counter makes sure that only the newest request's coroutine can overwrite that
 * state. At most one download job runs at a time.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.PreferencesManager
import com.example.data.local.QuranAudioDownloadRepository
import com.example.domain.engine.AmbientSoundEngine
import com.example.domain.engine.QuranAudioController
import com.example.domain.model.AudioPlaybackStatus
import com.example.domain.model.QuranAudioDownloadState
import com.example.domain.model.RecitationState
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

public class NoorViewModel(application: Application) : AndroidViewModel(application) {
    private val prefsManager: PreferencesManager

    private val quranAudioDownloadRepository: QuranAudioDownloadRepository

    private val audioController: QuranAudioController

    private val ambientSoundEngine: AmbientSoundEngine

    /**
     * Read right after each controller call to find the surah and ayah that are actually current.
     */
    private val recitationState: StateFlow<RecitationState>

    private val _quranAudioDownloadState: MutableStateFlow<QuranAudioDownloadState>

    /**
     * Non-null when a surah is open. Playback that moves into another surah reopens the view on
     * it.
     */
    private val _selectedSurahId: MutableStateFlow<Int?>

    // ── Recitation ──────────────────────────────────────────────────────────────
    public fun setQuranPlaybackSpeed(speed: Float): Unit {
        audioController.setPlaybackSpeed(speed)
        // The controller changes speed at once. Saving the value runs in a coroutine, so the call
        // does not wait on storage.
        viewModelScope.launch { prefsManager.setQuranPlaybackSpeed(speed) }
        }

    public fun cycleQuranRepeatMode(): Unit {
        audioController.cycleRepeatMode()
        }

    public fun updateQuranHifzLoop(enabled: Boolean, startAyah: Int, endAyah: Int, repeatPerAyah: Int, maxAyahInSurah: Int): Unit {
        audioController.updateHifzLoop(enabled, startAyah, endAyah, repeatPerAyah, maxAyahInSurah)
        }

    public fun playNextAyah(surah: Surah): Unit {
        ambientSoundEngine.stopForBackground()
        audioController.playNextAyah(surah, activeReciter())
        val current = recitationState.value
        // If the controller's surah id lies outside 1..114, the surah passed in is used instead.
        // This keeps the ayah from being marked read under an invalid id.
        val playedSurahId = if (current.surahId in 1..114) current.surahId else surah.id
        markAyahRead(playedSurahId, current.ayahNumber)
        // The view is reopened only when a surah is open and differs from the played one. For
        // example, with surah 2 open, stepping past the last ayah into surah 3 opens surah 3 at
        // the new ayah number.
        if (_selectedSurahId.value != null && _selectedSurahId.value != playedSurahId) {
            openSurah(playedSurahId, current.ayahNumber)
            }
        }

    public fun playPreviousAyah(surah: Surah): Unit {
        ambientSoundEngine.stopForBackground()
        audioController.playPreviousAyah(surah, activeReciter())
        val current = recitationState.value
        val playedSurahId = if (current.surahId in 1..114) current.surahId else surah.id
        markAyahRead(playedSurahId, current.ayahNumber)
        if (_selectedSurahId.value != null && _selectedSurahId.value != playedSurahId) {
            openSurah(playedSurahId, current.ayahNumber)
            }
        }

    public fun seekRecitation(fraction: Float): Unit {
        // Seeks only the recitation timeline.
        audioController.seekToFraction(fraction)
        }

    public fun playOrToggleAyah(surah: Surah, ayahNumber: Int): Unit {
        ambientSoundEngine.stopForBackground()
        val reciter = activeReciter()
        val current = recitationState.value
        // The same surah and ayah count as "the current one" only while the status is not IDLE. So
        // tapping a stopped ayah starts fresh playback instead of toggling a player that has
        // nothing loaded.
        if (current.surahId == surah.id && current.ayahNumber == ayahNumber && current.status != AudioPlaybackStatus.IDLE) {
            audioController.togglePlayPause(surah, ayahNumber, reciter)
        } else {
            audioController.playAyah(surah, ayahNumber, reciter)
        }
        markAyahRead(surah.id, ayahNumber)
    }

    public fun stopRecitation(): Unit {
        audioController.stop()
        }

    public fun refreshQuranAudioDownload(surah: Surah, reciter: Reciter): Unit {
        // A running download owns the state and reports its own progress, so a refresh is skipped.
        if (quranAudioDownloadJob?.isActive == true) return
        val requestId = ++quranAudioDownloadStateGeneration
        _quranAudioDownloadState.value = QuranAudioDownloadState(reciterId = reciter.id, surahId = surah.id, totalAyahs = surah.ayahCount)
        viewModelScope.launch {
            try {
                val progress = quranAudioDownloadRepository.getSurahProgress(reciter, surah)
                // A stale result is dropped. Suppose a refresh took generation 3 and a download
                // then took 4. When the refresh returns, 3 no longer matches, and the download's
                // state stays.
                if (requestId == quranAudioDownloadStateGeneration && quranAudioDownloadJob?.isActive != true) {
                    _quranAudioDownloadState.value = progress.toUiState(reciter, surah)
                }
            } catch (error: Exception) {
                if (requestId == quranAudioDownloadStateGeneration) {
                    _quranAudioDownloadState.value = QuranAudioDownloadState(
                        reciterId = reciter.id,
                        surahId = surah.id,
                        totalAyahs = surah.ayahCount,
                        errorMessage = error.message ?: "تعذر قراءة حالة ملفات التلاوة المحفوظة.",
                    )
                }
            }
        }
    }

    public fun downloadQuranSurahAudio(surah: Surah, reciter: Reciter): Unit {
        // Only one download may run. A second request is ignored and does not queue behind the
        // first.
        if (quranAudioDownloadJob?.isActive == true) return
        val requestId = ++quranAudioDownloadStateGeneration
        _quranAudioDownloadState.value = QuranAudioDownloadState(reciter.id, surah.id, totalAyahs = surah.ayahCount, isDownloading = true)
        quranAudioDownloadJob = viewModelScope.launch {
            try {
                val progress = quranAudioDownloadRepository.downloadSurah(reciter, surah) { progress ->
                    if (requestId == quranAudioDownloadStateGeneration) {
                        _quranAudioDownloadState.value = progress.toUiState(reciter, surah, isDownloading = true)
                    }
                }
                if (requestId == quranAudioDownloadStateGeneration) {
                    _quranAudioDownloadState.value = progress.toUiState(reciter, surah)
                }
            } catch (cancellation: CancellationException) {
                if (requestId == quranAudioDownloadStateGeneration) {
                    _quranAudioDownloadState.value = quranAudioDownloadState.value.copy(
                        isDownloading = false,
                        errorMessage = "تم إيقاف التنزيل؛ الآيات المكتملة محفوظة ويمكن استكمال الباقي لاحقاً.",
                    )
                }
                throw cancellation
            } catch (error: Exception) {
                // Other failures use the exception message, or a fixed fallback text when the
                // message is null. Because they are not rethrown, the view model's scope stays
                // usable.
                if (requestId == quranAudioDownloadStateGeneration) {
                    _quranAudioDownloadState.value = quranAudioDownloadState.value.copy(
                        isDownloading = false,
                        errorMessage = error.message ?: "تعذر إكمال تنزيل التلاوة. تحقق من الاتصال ثم أعد المحاولة.",
                    )
                }
            } finally {
                // Clearing the job here, on success, failure or cancel alike, lets later refresh
                // and download calls get past their active-job guard.
                quranAudioDownloadJob = null
            }
        }
    }

    public fun cancelQuranSurahAudioDownload(surah: Surah, reciter: Reciter): Unit {
        // With no download in progress, cancel only reloads the saved progress.
        val job = quranAudioDownloadJob ?: run {
            refreshQuranAudioDownload(surah, reciter)
            return
        }
        job.cancel()
        viewModelScope.launch {
            // The code waits for the job's finally block to clear the job reference before
            // reloading. Otherwise the refresh could see the job as still set while it winds down.
            job.join()
            refreshQuranAudioDownload(surah, reciter)
        }
    }

    // ── Mushaf Audio Download ───────────────────────────────────────────────────
    private var quranAudioDownloadJob: Job? = null

    /**
     * Bumped by every refresh and download. A coroutine writes state only while its captured value
     * still equals this one.
     */
    private var quranAudioDownloadStateGeneration: Long = 0L
}
