/*
 * Holds the UI state for the Quran reader and the in-app update download, and turns UI events into
 * state changes, saved preferences and background loads. Opening a surah saves the reading
 * position, refreshes the home widget and starts a tafsir load. Each tafsir load carries a
 * generation number, and closing the reader or opening another surah moves that number on and
 * cancels the running job. The update download moves one `AppUpdateUiState` through its
 * in-progress, finished, failed or cancelled states.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.PreferencesManager
import com.example.data.local.QuranTafsirCacheEntity
import com.example.data.local.UserPreferencesState
import com.example.data.update.AppUpdateChecker
import com.example.data.update.AppUpdateUiState
import com.example.data.update.UpdateCheckResult
import com.example.domain.model.Surah
import com.example.widget.NoorHomeWidgetUpdater
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NoorViewModel(application: Application) : AndroidViewModel(application) {
    private val prefsManager = PreferencesManager(application)
    /**
     * Until the stored preferences first emit, this holds a default `UserPreferencesState`.
     * Upstream collection stops 5 s after the last subscriber leaves, so `.value` reads in
     * `openSurah` and `adjustQuranFontSize` can see defaults or stale values while nothing is
     * collecting.
     */
    val preferences = prefsManager.userPreferencesState
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UserPreferencesState())

    private val _selectedSurahId = MutableStateFlow<Int?>(null)

    private val _requestedAyahScroll = MutableStateFlow<Int?>(null)

    private var tafsirLoadJob: Job? = null

    /**
     * Counter for tafsir loads. It is raised on every load and on close, so a value captured by an
     * older `fetchTafsir` call no longer matches once a newer load or a close has happened.
     */
    private var tafsirLoadGeneration: Long = 0L

    private val _quranSearchQuery = MutableStateFlow("")

    private val _quranSurahs = MutableStateFlow<List<Surah>>(emptyList())

    private val _isTafsirLoading = MutableStateFlow(false)

    private val _appUpdateState = MutableStateFlow(AppUpdateUiState())

    private var appUpdateDownloadJob: Job? = null

    fun downloadVerifiedAppUpdate() {
        // The call does nothing unless the last check found an `Available` update and no download
        // job or download flag is active.
        val available = _appUpdateState.value.checkResult as? UpdateCheckResult.Available ?: return
        if (appUpdateDownloadJob?.isActive == true || _appUpdateState.value.isDownloading) return

        appUpdateDownloadJob = viewModelScope.launch {
            // Clears any earlier error and resets the progress before the first progress callback
            // arrives.
            _appUpdateState.update { state ->
                state.copy(
                    isDownloading = true,
                    downloadedBytes = 0L,
                    totalBytes = available.sizeBytes,
                    errorMessage = null,
                )
            }
            try {
                // The callback reports progress as bytes downloaded against the total, and each
                // report replaces both fields in the state.
                val file = AppUpdateChecker.downloadAndVerify(
                    update = available,
                    cacheDir = getApplication<Application>().cacheDir,
                ) { downloaded, total ->
                    _appUpdateState.update { state ->
                        state.copy(
                            downloadedBytes = downloaded,
                            totalBytes = total,
                        )
                    }
                }
                // On success both byte counts are set to the advertised size, so the progress
                // reads full even if the last callback reported less.
                _appUpdateState.update { state ->
                    state.copy(
                        isDownloading = false,
                        downloadedBytes = available.sizeBytes,
                        totalBytes = available.sizeBytes,
                        downloadedFile = file,
                        errorMessage = null,
                    )
                }
            } catch (error: CancellationException) {
                // This catch must come before the general `Exception` catch, because
                // `CancellationException` is itself an `Exception`.
                _appUpdateState.update { state ->
                    state.copy(
                        isDownloading = false,
                    )
                }
                // Rethrowing lets coroutine cancellation finish normally. The error message and
                // any earlier file are left as they were.
                throw error
            } catch (_: SecurityException) {
                // Raised when verification fails. Any file from an earlier download is cleared so
                // it cannot be offered for install.
                _appUpdateState.update { state ->
                    state.copy(
                        isDownloading = false,
                        downloadedFile = null,
                        errorMessage = "تعذر مطابقة التوقيع الرقمي (SHA-256) للملف. يمكنك التنزيل من الموقع الرسمي أو إعادة المحاولة.",
                    )
                }
            } catch (_: Exception) {
                // Other failures set a connection error but keep `downloadedFile` as it was.
                _appUpdateState.update { state ->
                    state.copy(
                        isDownloading = false,
                        errorMessage = "تعذر إكمال تنزيل ملف التحديث. تحقق من اتصالك بالإنترنت ثم أعد المحاولة.",
                    )
                }
            }
        }
    }

    fun clearAppUpdateDownloadError() {
        _appUpdateState.update { it.copy(errorMessage = null) }
    }

    fun openSurah(surahId: Int, targetAyahNumber: Int? = null) {
        _selectedSurahId.value = surahId
        // A target ayah is raised to at least 1, so 0 becomes 1. With no target, the saved
        // position is used only for the same surah. For example, if the last read was surah 2,
        // ayah 7, then `openSurah(2)` scrolls to 7 and `openSurah(3)` scrolls to 1.
        val ayahNumber = targetAyahNumber
            ?.coerceAtLeast(1)
            ?: if (preferences.value.lastReadSurahId == surahId) {
                preferences.value.lastReadAyahNumber.coerceAtLeast(1)
            } else {
                1
            }
        _requestedAyahScroll.value = ayahNumber
        // The widget is refreshed only after the new position is saved, so it reads the updated
        // value.
        viewModelScope.launch {
            prefsManager.setLastRead(surahId, ayahNumber)
            NoorHomeWidgetUpdater.refreshQuran(getApplication<Application>())
        }
        loadTafsirForSurah(surahId)
    }

    fun consumeRequestedAyahScroll() {
        _requestedAyahScroll.value = null
    }

    fun closeSurahReader() {
        _selectedSurahId.value = null
        _requestedAyahScroll.value = null
        // Moving the generation on makes any fetch still in flight stale, even if it has passed a
        // point where it can be cancelled.
        tafsirLoadGeneration += 1L
        tafsirLoadJob?.cancel()
        _isTafsirLoading.value = false
    }

    fun retryTafsir() {
        _selectedSurahId.value?.let { loadTafsirForSurah(it) }
    }

    private fun loadTafsirForSurah(surahId: Int) {
        // If the surah list has not been loaded yet or lacks this id, no tafsir load starts.
        val surah = _quranSurahs.value.firstOrNull { it.id == surahId } ?: return

        // Pre-increment, so this load gets a number no earlier load has used.
        val generation = ++tafsirLoadGeneration

        tafsirLoadJob?.cancel()
        tafsirLoadJob = viewModelScope.launch {
            fetchTafsir(
                generation = generation,
                surahId = surahId,
                surah = surah,
            )
        }
    }

    private fun applyTafsirRows(surahId: Int, rows: List<QuranTafsirCacheEntity>) {
        // If two rows share an ayah number, the later row wins.
        val tafsirByAyah = rows.associateBy { it.ayahNumber }
        // Every ayah gets the same source label, built from the version on the first row.
        val sourceVersion = rows.firstOrNull()?.sourceVersion ?: "V1.0.1"
        val sourceLabel = "التفسير الميسر — مجمع الملك فهد لطباعة المصحف الشريف — QuranEnc.com، الإصدار $sourceVersion (09/11/2026)"

        // Only the matching surah is rebuilt. Ayahs with no tafsir row keep their existing tafsir
        // fields.
        _quranSurahs.value = _quranSurahs.value.map { surah ->
            if (surah.id != surahId) return@map surah
            surah.copy(
                ayahs = surah.ayahs.map { ayah ->
                    val row = tafsirByAyah[ayah.numberInSurah]
                    if (row != null) {
                        ayah.copy(
                            tafsirText = row.tafsirText,
                            footnotes = row.footnotes,
                            tafsirSource = sourceLabel,
                        )
                    } else {
                        ayah
                    }
                }
            )
        }
    }

    fun updateQuranSearch(query: String) {
        _quranSearchQuery.value = query
    }

    fun adjustQuranFontSize(deltaSp: Float) {
        // The new size is clamped to 18–36 sp. For example, 35 + 2 gives 36 and 19 − 2 gives 18.
        val newSize = (preferences.value.quranFontSizeSp + deltaSp).coerceIn(18f, 36f)
        viewModelScope.launch {
            prefsManager.setQuranFontSize(newSize)
        }
    }

    fun toggleQuranReadingMode() {
        viewModelScope.launch {
            // The current mode is read when the coroutine runs, and the stored value is set to its
            // opposite.
            val newValue = !preferences.value.quranContinuousMushafMode
            prefsManager.setQuranContinuousMushafMode(newValue)
        }
    }

}
