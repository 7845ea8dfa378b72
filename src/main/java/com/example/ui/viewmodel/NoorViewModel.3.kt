/*
 * Holds the app's screen state in one AndroidViewModel. Preference, database and sensor flows
 * become StateFlows that start collecting eagerly in viewModelScope, so each has a default value
 * before its source first emits. Private MutableStateFlows hold selection, search and loading
 * state, and each is paired with a read-only view. UI actions launch coroutines that save through
 * PreferencesManager, and lighting changes then refresh the home widgets. The recitation
 * controller calls back in here to find neighbouring surahs and to mark ayahs read, while the
 * update check refuses to overlap itself and records its outcome in appUpdateState.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.AppDatabase
import com.example.data.local.JournalEntryEntity
import com.example.data.local.PreferencesManager
import com.example.data.local.UserPreferencesState
import com.example.data.update.AppUpdateChecker
import com.example.data.update.AppUpdateUiState
import com.example.data.update.UpdateCheckResult
import com.example.domain.engine.AmbientSoundController
import com.example.domain.engine.AmbientSoundState
import com.example.domain.engine.CompassSensorManager
import com.example.domain.engine.QuranAudioDownloadManager
import com.example.domain.engine.RecitationController
import com.example.domain.model.KnowledgeCategory
import com.example.domain.model.OverlayCustomizationSettings
import com.example.domain.model.PrayerSchedule
import com.example.domain.model.QuranAudioDownloadState
import com.example.domain.model.RecitationState
import com.example.domain.model.ReminderSettingsState
import com.example.domain.model.Surah
import com.example.ui.theme.NoorLightingMode
import com.example.widget.NoorHomeWidgetUpdater
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class NoorViewModel(application: Application) : AndroidViewModel(application) {
    private val db = AppDatabase.getDatabase(application)
    private val prefsManager = PreferencesManager(application)
    private val compassManager = CompassSensorManager(application)
    /**
     * The three lambdas read _quranSurahs and _selectedSurahId only when they are called. They
     * therefore see the full loaded list, not the search-filtered quranSurahs. A neighbour id that
     * is not in the list, such as 0 before the first surah, yields null.
     */
    private val recitationController = RecitationController(
        application,
        // Next surah by id, used when recitation moves forward
        { currentSurahId: Int -> _quranSurahs.value.firstOrNull { it.id == currentSurahId + 1 } },
        // Previous surah by id, used when recitation moves back
        { currentSurahId: Int -> _quranSurahs.value.firstOrNull { it.id == currentSurahId - 1 } },
        // Marks the playing ayah as read and follows it when another surah is open
        { playingSurah: Surah, ayahNumber: Int ->
            markAyahRead(playingSurah.id, ayahNumber)
            val selectedId = _selectedSurahId.value
            // A null selection means no surah is open, so the view is left alone. Only when a
            // different surah is open does the view switch to the playing surah at the current
            // ayah.
            if (selectedId != null && selectedId != playingSurah.id) {
                openSurah(playingSurah.id, ayahNumber)
            }
        },
    )
    private val quranAudioDownloadManager = QuranAudioDownloadManager(application)
    private val ambientSoundController = AmbientSoundController(application)
    /**
     * Holds the running update check so that checkForAppUpdates can refuse to start a second one.
     */
    private var appUpdateCheckJob: Job? = null
    /**
     * Read from the compass manager on every access rather than cached here.
     */
    val hasCompassHardware: Boolean
        get() = compassManager.hasCompassHardware

    // Reactive Flows and Live Preferences
    val preferences: StateFlow<UserPreferencesState> = prefsManager.preferencesFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, UserPreferencesState())
    val reminderSettings: StateFlow<ReminderSettingsState> = prefsManager.reminderSettingsFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, ReminderSettingsState())
    val overlaySettings: StateFlow<OverlayCustomizationSettings> = prefsManager.overlaySettingsFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, OverlayCustomizationSettings())
    /**
     * These engine states are passed through as they are, without stateIn, so their values come
     * straight from the controllers.
     */
    val recitationState: StateFlow<RecitationState> = recitationController.state
    val quranAudioDownloadState: StateFlow<QuranAudioDownloadState> =
        quranAudioDownloadManager.state
    val ambientSoundState: StateFlow<AmbientSoundState> = ambientSoundController.state

    /**
     * Reads 0f until azimuthFlow first emits.
     */
    val compassAzimuth: StateFlow<Float> = compassManager.azimuthFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0f)
    /**
     * flatMapLatest drops the previous DAO query whenever the location changes. A null location,
     * or one whose first value is exactly 0.0, gives a null schedule instead of a query.
     */
    val prayerSchedule: StateFlow<PrayerSchedule?> = prefsManager.locationFlow
        .flatMapLatest { loc ->
            if (loc != null && loc.first != 0.0) {
                db.prayerDao().getPrayerScheduleForDateFlow(loc.first, loc.second)
            } else {
                flowOf(null)
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /**
     * sortedByDescending is stable, so pinned entries come first (true sorts above false). Within
     * each group, entries keep the order the DAO returned.
     */
    val journalEntries: StateFlow<List<JournalEntryEntity>> = db.journalDao().getAllEntries()
        .map { entries ->
            entries.sortedByDescending(JournalEntryEntity::pinned)
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // Completed Wird ids.
    val completedWirdIds: StateFlow<Set<String>> = prefsManager.completedWirdIdsFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /**
     * The initial value is the size of the set 0..6, which is 7; it holds until activeWirdDaysFlow
     * emits.
     */
    val activeWirdDaysCount: StateFlow<Int> = prefsManager.activeWirdDaysFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, (0..6).toSet().size)
    val bookmarkedKnowledgeIds: StateFlow<Set<String>> = prefsManager.bookmarkedKnowledgeIdsFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())
    /**
     * Only this class writes these private flows; the UI reads the read-only view declared next to
     * each one.
     */
    private val _selectedSurahId = MutableStateFlow<Int?>(null)
    val selectedSurahId: StateFlow<Int?> = _selectedSurahId
    private val _requestedAyahScroll = MutableStateFlow<Int?>(null)
    val requestedAyahScroll: StateFlow<Int?> = _requestedAyahScroll
    private val _quranSearchQuery = MutableStateFlow("")
    val quranSearchQuery: StateFlow<String> = _quranSearchQuery
    private val _quranSurahs = MutableStateFlow<List<Surah>>(emptyList())
    /**
     * The query is trimmed and lowercased, then matched against the lowercased name and
     * translation, or exactly against the id as text. For " 2 " the query becomes "2", which
     * matches surah 2 plus any name or translation that contains "2". A blank query returns the
     * list unchanged.
     */
    val quranSurahs: StateFlow<List<Surah>> = quranSearchQuery
        .combine(_quranSurahs) { query, surahs ->
            val normalizedQuery = query.trim().lowercase()
            if (normalizedQuery.isBlank()) {
                surahs
            } else {
                surahs.filter { surah ->
                    surah.name.lowercase().contains(normalizedQuery) ||
                        surah.translation.lowercase().contains(normalizedQuery) ||
                        surah.id.toString() == normalizedQuery
                }
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val _isQuranLoading = MutableStateFlow(false)
    val isQuranLoading: StateFlow<Boolean> = _isQuranLoading
    private val _quranLoadError = MutableStateFlow<String?>(null)
    val quranLoadError: StateFlow<String?> = _quranLoadError
    private val _isTafsirLoading = MutableStateFlow(false)
    val isTafsirLoading: StateFlow<Boolean> = _isTafsirLoading
    private val _tafsirLoadError = MutableStateFlow<String?>(null)
    val tafsirLoadError: StateFlow<String?> = _tafsirLoadError
    private val _knowledgeCategory = MutableStateFlow(KnowledgeCategory.Hadith)
    val knowledgeCategory: StateFlow<KnowledgeCategory> = _knowledgeCategory
    private val _knowledgeSearchQuery = MutableStateFlow("")
    val knowledgeSearchQuery: StateFlow<String> = _knowledgeSearchQuery
    private val _showOnlyBookmarkedKnowledge = MutableStateFlow(false)
    val showOnlyBookmarkedKnowledge: StateFlow<Boolean> = _showOnlyBookmarkedKnowledge
    private val _locationFeedback = MutableStateFlow<String?>(null)
    val locationFeedback: StateFlow<String?> = _locationFeedback
    private val _appUpdateState = MutableStateFlow(AppUpdateUiState())
    val appUpdateState: StateFlow<AppUpdateUiState> = _appUpdateState

    // ------------------------------------------------------------------------
    // Actions & Interactions
    // ------------------------------------------------------------------------

    fun startCompass() = compassManager.start()
    fun stopCompass() = compassManager.stop()

    /**
     * Cycles SACRED_NIGHT, MORNING_LIGHT, AUTO_TIME and then back to SACRED_NIGHT. It starts from
     * the cached preferences value, which is the UserPreferencesState default until the saved
     * preferences first arrive.
     */
    fun cycleLightingMode() {
        val current = preferences.value.lightingMode
        val next = when (current) {
            NoorLightingMode.SACRED_NIGHT -> NoorLightingMode.MORNING_LIGHT
            NoorLightingMode.MORNING_LIGHT -> NoorLightingMode.AUTO_TIME
            NoorLightingMode.AUTO_TIME -> NoorLightingMode.SACRED_NIGHT
        }
        viewModelScope.launch {
            prefsManager.setLightingMode(next)
            // Runs after the save returns in the same coroutine, so the widgets are refreshed only
            // once the new mode has been written.
            NoorHomeWidgetUpdater.refreshAll(getApplication<Application>())
        }
    }

    /**
     * Uses the same save-then-refresh order as cycleLightingMode, but with a mode chosen by the
     * caller.
     */
    fun setLightingMode(mode: NoorLightingMode) {
        viewModelScope.launch {
            prefsManager.setLightingMode(mode)
            NoorHomeWidgetUpdater.refreshAll(getApplication<Application>())
        }
    }

    /**
     * Like the setters below, this only saves the value; nothing here updates a flow directly.
     */
    fun selectUiFont(fontId: String) {
        viewModelScope.launch {
            prefsManager.setUiFontId(fontId)
        }
    }

    fun setSmartHapticsEnabled(enabled: Boolean) {
        viewModelScope.launch { prefsManager.setSmartHapticsEnabled(enabled) }
    }

    fun setTelemetryEnabled(enabled: Boolean) {
        viewModelScope.launch { prefsManager.setTelemetryEnabled(enabled) }
    }

    /**
     * Returns at once while a check is still active or a download is running, so repeated calls
     * never overlap. The silent flag changes only how a failure is recorded.
     */
    fun checkForAppUpdates(silent: Boolean = false) {
        if (appUpdateCheckJob?.isActive == true) return
        if (_appUpdateState.value.isDownloading) return

        appUpdateCheckJob = viewModelScope.launch {
            // isChecking is set and any earlier error is cleared before the check starts, so the
            // UI can show progress right away.
            _appUpdateState.update { it.copy(isChecking = true, errorMessage = null) }
            val checkResult = AppUpdateChecker.check(
                currentVersionName = "1.2.7",
                currentVersionCode = 21,
                currentPackageName = "com.aistudio.nooralabad.qmrkzt",
            )
            val availableUpdate = checkResult as? UpdateCheckResult.Available
            // Looks for an already cached APK for the available update on the IO dispatcher. For
            // any other result this stays null.
            val cachedApk = availableUpdate?.let { update ->
                withContext(Dispatchers.IO) { cachedApk(update) }
            }
            _appUpdateState.update { state ->
                if (silent && checkResult is UpdateCheckResult.Failed && state.checkResult == null) {
                    state.copy(isChecking = false)
                } else {
                    // A cached APK counts as fully downloaded. With a sizeBytes of 5_000_000 and a
                    // cache hit, downloadedBytes and totalBytes are both 5_000_000; without a
                    // cache, the progress is 0 of 5_000_000.
                    state.copy(
                        checkResult = checkResult,
                        isChecking = false,
                        downloadedBytes = if (cachedApk != null && availableUpdate != null) availableUpdate.sizeBytes else 0L,
                        totalBytes = availableUpdate?.sizeBytes ?: 0L,
                        apkFile = cachedApk,
                        checkedAt = System.currentTimeMillis(),
                    )
                }
            }
        }
    }

}
