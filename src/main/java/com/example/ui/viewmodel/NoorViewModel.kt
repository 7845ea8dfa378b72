/*
 * Gathers the app's state for the UI: preferences, reminder and overlay settings, the prayer
 * schedule, journal, wird and bookmark data, Quran reader state, and audio, ambient sound and
 * compass state, all exposed as StateFlows. Private MutableStateFlows hold state the UI changes
 * and are exposed read-only. A one-second ticker drives the prayer countdown and the date key that
 * selects today's completed wird. Properties are initialised in declaration order before the init
 * block runs, so every flow exists before init collects it or starts the Quran load, the ticker,
 * the update check and reminder rescheduling.
 *
 * UI actions launch coroutines in viewModelScope that save through PreferencesManager or a Room
 * DAO, so they return at once and are cancelled when the view model is cleared; widgets are
 * refreshed after changes they display. Opening a surah saves the reading position and starts a
 * tafsir load. Each tafsir load carries a generation number, and closing the reader or opening
 * another surah moves that number on and cancels the running job. The recitation controller calls
 * back in here to find neighbouring surahs and to mark ayahs read. Playback calls stop the ambient
 * engine's background sound first, and calls that change ambient playback stop recitation first.
 * The surah-audio download state is written by refresh, download, cancel and delete, and a
 * generation counter makes sure that only the newest request's coroutine can overwrite it; at most
 * one download job runs at a time. The update check refuses to overlap itself and records its
 * outcome in appUpdateState; the update download moves one AppUpdateUiState through its
 * in-progress, finished, failed or cancelled states. A location request first asks for a fresh fix
 * and, if none arrives, falls back to the last known location with a looser age limit. Each
 * request owns one cancellation token, and each path ends by releasing it. The reminder actions
 * hand a pure transform of the current ReminderSettingsState to prefsManager.updateReminderSettings
 * and pass the settings that call returns to rescheduleRemindersInternal. Overlay settings are
 * written back clamped, and start and stop requests go to the floating overlay service. Audio,
 * ambient sound and compass engines plus optional jobs live for the ViewModel's lifetime and are
 * torn down in onCleared.
 */
package com.example.ui.viewmodel

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Intent
import android.os.Build
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.edit
import com.example.data.local.noorDataStore
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.backup.BackupRestoreSummary
import com.example.data.backup.NoorBackupManager
import com.example.data.local.CuratedIslamicRepository
import com.example.data.local.CuratedQuranData
import com.example.data.local.DailyWirdCompletionEntity
import com.example.data.local.JournalEntryEntity
import com.example.data.local.KnowledgeBookmarkEntity
import com.example.data.local.NoorDatabase
import com.example.data.local.PreferencesManager
import com.example.data.local.QuranAudioDownloadProgress
import com.example.data.local.QuranAudioDownloadRepository
import com.example.data.local.QuranEncTafsirRepository
import com.example.data.local.QuranTafsirCacheEntity
import com.example.data.local.QuranTextRepository
import com.example.data.local.UserPreferencesState
import com.example.data.update.AppUpdateChecker
import com.example.data.update.AppUpdateUiState
import com.example.data.update.UpdateCheckResult
import com.example.domain.engine.AmbientSoundEngine
import com.example.domain.engine.AmbientSoundState
import com.example.domain.engine.AmbientSoundscape
import com.example.domain.engine.CompassSensorManager
import com.example.domain.engine.LocationFixPolicy
import com.example.domain.engine.PrayerTimeCalculator
import com.example.domain.engine.QuranAudioController
import com.example.domain.model.AudioPlaybackStatus
import com.example.domain.model.CustomPushReminder
import com.example.domain.model.DhikrPreset
import com.example.domain.model.KnowledgeCategory
import com.example.domain.model.KnowledgeEntry
import com.example.domain.model.OverlayCustomizationSettings
import com.example.domain.model.PrayerCalculationMethod
import com.example.domain.model.PrayerKey
import com.example.domain.model.PrayerReminderOffset
import com.example.domain.model.PrayerSchedule
import com.example.domain.model.QuranAudioDownloadState
import com.example.domain.model.RecitationState
import com.example.domain.model.Reciter
import com.example.domain.model.ReflectionMood
import com.example.domain.model.ReminderKind
import com.example.domain.model.ReminderSettingsState
import com.example.domain.model.Surah
import com.example.domain.notifications.NoorNotificationHelper
import com.example.domain.notifications.ReminderScheduler
import com.example.domain.overlay.FloatingAthkarOverlayService
import com.example.ui.theme.NoorLightingMode
import com.example.widget.NoorHomeWidgetUpdater
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * AndroidViewModel supplies the Application that every collaborator below is built from, and all
 * of them are created eagerly, in declaration order, when the view model is constructed.
 */
class NoorViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The application context lives as long as the process, so the PreferencesManager built from
     * it is not tied to any activity.
     */
    internal val prefsManager = PreferencesManager(application)
    private val database = NoorDatabase.getInstance(application)
    internal val journalDao = database.journalDao()
    internal val wirdDao = database.wirdDao()
    private val bookmarkDao = database.bookmarkDao()
    internal val quranTafsirDao = database.quranTafsirDao()
    internal val quranTafsirRepository = QuranEncTafsirRepository(quranTafsirDao)
    private val quranAudioDownloadRepository = QuranAudioDownloadRepository(application)
    /**
     * The audio controller and ambient engine receive viewModelScope, so coroutines they launch in
     * it end when the view model is cleared.
     */
    internal val audioController = QuranAudioController(application, viewModelScope)
    private val ambientSoundEngine = AmbientSoundEngine(viewModelScope)
    private val compassManager = CompassSensorManager(application)
    /**
     * Holds today's date key. The ticker refreshes it every second, but a StateFlow ignores a
     * value equal to its current one, so downstream flows see a change only when the date key
     * changes.
     */
    private val _todayKey = MutableStateFlow(PrayerTimeCalculator.currentDateKey())

    /**
     * Read from the compass manager on every access rather than cached here.
     */
    val hasCompassHardware: Boolean
        get() = compassManager.hasCompassHardware

    // -----------------------------------------------------------------------
    // Core Preferences Flowstates
    // -----------------------------------------------------------------------
    /**
     * Collected eagerly, so synchronous reads always get a value, which is the default
     * UserPreferencesState until the stored preferences first emit.
     */
    val preferences: StateFlow<UserPreferencesState> = prefsManager.preferencesFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, UserPreferencesState())

    val reminderSettings: StateFlow<ReminderSettingsState> = prefsManager.reminderSettingsFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, ReminderSettingsState())

    /**
     * Stored overlay settings never decide isOverlayActive. The live running state of the overlay
     * service overwrites it on every emission of either source. Started eagerly so the live test
     * can read the stored style synchronously.
     */
    val overlaySettings: StateFlow<OverlayCustomizationSettings> = combine(
        prefsManager.overlaySettingsFlow,
        FloatingAthkarOverlayService.isRunningFlow()
    ) { settings, isRunning ->
        NoorViewModelOverlaySettingsLambda()(settings, isRunning)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, OverlayCustomizationSettings())

    /**
     * Mirrors the controller's playback state; it is read right after each controller call to
     * find the surah and ayah that are actually current.
     */
    val recitationState: StateFlow<RecitationState> = audioController.state

    /**
     * The only writable handle to the download state; outside readers get the read-only view
     * declared next.
     */
    private val _quranAudioDownloadState = MutableStateFlow(QuranAudioDownloadState())
    val quranAudioDownloadState: StateFlow<QuranAudioDownloadState> = _quranAudioDownloadState.asStateFlow()

    val ambientSoundState: StateFlow<AmbientSoundState> = ambientSoundEngine.state

    /**
     * Stays null until the compass reports its first azimuth.
     */
    val compassAzimuth: StateFlow<Float?> = compassManager.azimuthDegrees

    // -----------------------------------------------------------------------
    // Ticker for runtime timer/countdowns (updates every second)
    // -----------------------------------------------------------------------
    /**
     * Holds wall-clock milliseconds and is the time input for the prayer calculation below.
     */
    private val _tickerMillis = MutableStateFlow(System.currentTimeMillis())

    /**
     * Recomputed on each preference change and on each one-second tick, so countdowns move only
     * while someone collects. WhileSubscribed(5000L) keeps the upstream alive for 5 seconds after
     * the last collector leaves, so a brief gap such as a configuration change does not restart
     * it.
     */
    val prayerSchedule: StateFlow<PrayerSchedule> = combine(
        preferences,
        _tickerMillis
    ) { prefs, now ->
        PrayerScheduleForPreferences()(prefs, now)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000L),
        initialValue = PrayerTimeCalculator.computeSchedule(
            CuratedIslamicRepository.cities.first(),
            PrayerCalculationMethod.UMM_AL_QURA,
            false
        )
    )

    val journalEntries: StateFlow<List<JournalEntryEntity>> = journalDao.observeEntries()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())

    /**
     * transformLatest cancels the previous day's query and subscribes to the new day's when the
     * date key changes. Completed IDs therefore reset when the date rolls over, without restarting
     * the view model.
     */
    val completedWirdIds: StateFlow<Set<String>> = ListToSetFlow(
        _todayKey.transformLatest { dateKey ->
            EmitCompletedHabitIds(this@NoorViewModel)(this, dateKey)
        }
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptySet())

    /**
     * Shows 0 until the DAO emits a total.
     */
    val activeWirdDaysCount: StateFlow<Int> = wirdDao.observeActiveDaysCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), 0)

    /**
     * Converting to a Set removes duplicate IDs and makes membership checks cheap.
     */
    val bookmarkedKnowledgeIds: StateFlow<Set<String>> = ListToSetFlow(bookmarkDao.observeBookmarkedIds())
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptySet())

    // -----------------------------------------------------------------------
    // Quran Offline Reader text state properties
    // -----------------------------------------------------------------------
    /**
     * Non-null when a surah is open. Playback that moves into another surah reopens the view on
     * it.
     */
    private val _selectedSurahId = MutableStateFlow<Int?>(null)
    val selectedSurahId: StateFlow<Int?> = _selectedSurahId.asStateFlow()

    /**
     * Holds a requested ayah scroll target. Null means no request is pending.
     */
    private val _requestedAyahScroll = MutableStateFlow<Int?>(null)
    val requestedAyahScroll: StateFlow<Int?> = _requestedAyahScroll.asStateFlow()

    private val _quranSearchQuery = MutableStateFlow("")
    val quranSearchQuery: StateFlow<String> = _quranSearchQuery.asStateFlow()

    // Dynamic Quranic full database lists
    private val _quranSurahs = MutableStateFlow<List<Surah>>(emptyList())
    val quranSurahs: StateFlow<List<Surah>> = _quranSurahs.asStateFlow()

    /**
     * Starts as true because the init block begins loading the Quran text immediately.
     */
    private val _isQuranLoading = MutableStateFlow(true)
    val isQuranLoading: StateFlow<Boolean> = _isQuranLoading.asStateFlow()
    private val _quranLoadError = MutableStateFlow<String?>(null)
    val quranLoadError: StateFlow<String?> = _quranLoadError.asStateFlow()

    internal val _isTafsirLoading = MutableStateFlow(false)
    val isTafsirLoading: StateFlow<Boolean> = _isTafsirLoading.asStateFlow()

    internal val _tafsirLoadError = MutableStateFlow<String?>(null)
    val tafsirLoadError: StateFlow<String?> = _tafsirLoadError.asStateFlow()

    /**
     * The knowledge filters are three in-memory flows that the setters overwrite. They start on
     * the ALL category, with an empty search query and the bookmarked-only filter off.
     */
    private val _knowledgeCategory = MutableStateFlow(KnowledgeCategory.ALL)
    val knowledgeCategory: StateFlow<KnowledgeCategory> = _knowledgeCategory.asStateFlow()

    private val _knowledgeSearchQuery = MutableStateFlow("")
    val knowledgeSearchQuery: StateFlow<String> = _knowledgeSearchQuery.asStateFlow()

    private val _showOnlyBookmarkedKnowledge = MutableStateFlow(false)
    val showOnlyBookmarkedKnowledge: StateFlow<Boolean> = _showOnlyBookmarkedKnowledge.asStateFlow()

    internal val _locationFeedback = MutableStateFlow<String?>(null)
    val locationFeedback: StateFlow<String?> = _locationFeedback.asStateFlow()
    private val _appUpdateState = MutableStateFlow(AppUpdateUiState())
    val appUpdateState: StateFlow<AppUpdateUiState> = _appUpdateState.asStateFlow()

    /**
     * These job handles start null, meaning no update check or update download has been launched
     * yet. appUpdateCheckJob holds the running update check so that checkForAppUpdates can refuse
     * to start a second one.
     */
    private var appUpdateCheckJob: Job? = null
    private var appUpdateDownloadJob: Job? = null
    /**
     * Token of the location request in flight, or null. It is replaced when a new request starts
     * and cleared only by the request that owns it.
     */
    private var locationRequestCancellation: CancellationTokenSource? = null

    // ── Mushaf Audio Download ───────────────────────────────────────────────────
    private var quranAudioDownloadJob: Job? = null
    /**
     * Bumped by every refresh, download and delete. A coroutine writes state only while its
     * captured value still equals this one.
     */
    private var quranAudioDownloadStateGeneration = 0L
    internal var tafsirLoadJob: Job? = null
    /**
     * Counter for tafsir loads. It is raised on every load and on close, so a value captured by an
     * older load no longer matches once a newer load or a close has happened.
     */
    internal var tafsirLoadGeneration = 0L

    init {
        // The audio controller asks the view model to resolve the previous or next surah by ID,
        // and reports each surah change back through onSurahPlaying.
        audioController.configureSurahNavigation(
            onResolvePreviousSurah = { id -> previousSurahFor(id) },
            onResolveNextSurah = { id -> nextSurahFor(id) },
            onPositionChanged = { surah, ayahNumber -> onSurahPlaying(surah, ayahNumber) }
        )

        // React to every preference change
        viewModelScope.launch {
            // Every emitted preferences value passes its Quran playback speed to the audio
            // controller, so speed changes take effect as they arrive.
            preferences.collect(PlaybackSpeedCollector(this@NoorViewModel))
        }

        // Load the bundled Quran text
        viewModelScope.launch {
            // The flags are reset before loading, so a retry does not show a stale error during
            // the new attempt.
            _isQuranLoading.value = true
            _quranLoadError.value = null
            try {
                val surahsList = QuranTextRepository(getApplication()).loadSurahs()
                _quranSurahs.value = surahsList
                // If a surah was selected before the text finished loading, its tafsir is loaded
                // now that the surah list exists.
                _selectedSurahId.value?.let { loadTafsirForSurah(it) }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the generic Exception handler below does not swallow
                // it, and the coroutine ends when the scope is cancelled.
                throw e
            } catch (e: Exception) {
                // Any other failure leaves the surah list unchanged and sets a user-facing error
                // message.
                _quranLoadError.value = "تعذر تحميل بيانات المصحف المحلي. تحقق من ملفات بيانات القرآن داخل التطبيق."
            } finally {
                // The finally block clears the loading flag on success, failure and cancellation
                // alike.
                _isQuranLoading.value = false
            }
        }

        // Real-time runtime clock
        viewModelScope.launch {
            // The loop never exits by itself. It ends when viewModelScope is cancelled, because
            // delay is cancellable.
            while (true) {
                delay(1000L)
                _tickerMillis.value = System.currentTimeMillis()
                _todayKey.value = PrayerTimeCalculator.currentDateKey()
            }
        }

        // Runs the update check once at startup, called with silent = true.
        checkForAppUpdates(silent = true)

        // Rehydrate scheduled reminder alarms on startup
        viewModelScope.launch(Dispatchers.IO) {
            // Reads the raw preference flows instead of the StateFlows, so the stored values are
            // used rather than the default initial values. The reads run on Dispatchers.IO.
            val prefs = prefsManager.preferencesFlow.first()
            val reminders = prefsManager.reminderSettingsFlow.first()
            // Alarms are rescheduled only when at least one reminder is active. With zero active
            // reminders nothing is scheduled here.
            if (reminders.activeCount > 0) {
                ReminderScheduler.rescheduleAll(getApplication(), prefs, reminders)
            }
        }
    }

    // ------------------------------------------------------------------------
    // Recitation surah navigation (called back by the audio controller)
    // ------------------------------------------------------------------------
    // These read _quranSurahs and _selectedSurahId only when they are called. They therefore see
    // the full loaded list. A neighbour id that is not in the list, such as 0 before the first
    // surah, yields null.

    // Next surah by id, used when recitation moves forward
    private fun nextSurahFor(currentSurahId: Int): Surah? =
        _quranSurahs.value.firstOrNull { it.id == currentSurahId + 1 }

    // Previous surah by id, used when recitation moves back
    private fun previousSurahFor(currentSurahId: Int): Surah? =
        _quranSurahs.value.firstOrNull { it.id == currentSurahId - 1 }

    // Marks the playing ayah as read and follows it when another surah is open
    private fun onSurahPlaying(playingSurah: Surah, ayahNumber: Int) {
        markAyahRead(playingSurah.id, ayahNumber)
        val selectedId = _selectedSurahId.value
        // A null selection means no surah is open, so the view is left alone. Only when a
        // different surah is open does the view switch to the playing surah at the current ayah.
        if (selectedId != null && selectedId != playingSurah.id) {
            openSurah(playingSurah.id, ayahNumber)
        }
    }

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
                expectedPackage = "com.aistudio.nooralabad.qmrkzt",
            )
            val availableUpdate = checkResult as? UpdateCheckResult.Available
            // Looks for an already cached APK for the available update on the IO dispatcher. For
            // any other result this stays null.
            val cachedApk = availableUpdate?.let { update ->
                withContext(Dispatchers.IO) { findCachedApk(update, this@NoorViewModel) }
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
                        downloadedFile = cachedApk,
                        checkedAt = System.currentTimeMillis(),
                    )
                }
            }
        }
    }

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

    /**
     * Until the stored preferences first emit, preferences holds a default
     * `UserPreferencesState`, so the `.value` reads here and in `adjustQuranFontSize` can see
     * defaults right after start.
     */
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
            TafsirLoadTask(
                generation = generation,
                viewModel = this@NoorViewModel,
                surahId = surahId,
                surah = surah,
            )()
        }
    }

    internal fun applyTafsirRows(surahId: Int, rows: List<QuranTafsirCacheEntity>) {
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
                            tafsirFootnotes = row.footnotes,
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

    // ───── User Actions & Coordinators ─────

    fun toggleQuranSepiaMode() {
        viewModelScope.launch {
            // Flips whatever value the preferences state holds when the coroutine runs, not when
            // the method was called.
            val current = preferences.value.quranSepiaMode
            prefsManager.setQuranSepiaMode(!current)
        }
    }

    /**
     * Serializes user state into JSON Backup: a snapshot of the preferences and all journal
     * entries.
     */
    suspend fun exportBackupJson(): String = withContext(Dispatchers.IO) {
        // first() takes a single snapshot and stops collecting, so the export reflects preferences
        // at this moment only.
        val currentPrefs = prefsManager.preferencesFlow.first()
        val entries = journalDao.getAllEntriesSnapshot()
        NoorBackupManager.encodeToJson(currentPrefs, entries)
    }

    /**
     * Restores a JSON backup: merges it into the stored settings, inserts only new journal entries
     * and refreshes widgets (see importBackupJson(viewModel, rawJson)). A decode failure returns
     * before any stored data is touched.
     */
    suspend fun importBackupJson(rawJson: String): Result<BackupRestoreSummary> = withContext(Dispatchers.IO) {
        importBackupJson(this@NoorViewModel, rawJson)
    }

    fun toggleBookmarkedAyah(surahId: Int, ayahNumber: Int) {
        viewModelScope.launch {
            prefsManager.toggleBookmarkedAyah(surahId, ayahNumber)
            // Runs in the same coroutine after the bookmark toggle, so the Quran widget is
            // refreshed after that call returns.
            NoorHomeWidgetUpdater.refreshQuran(getApplication())
        }
    }

    fun toggleFavoriteSurah(surahId: Int) {
        viewModelScope.launch {
            prefsManager.toggleFavoriteSurah(surahId)
        }
    }

    fun saveAyahReflectionToJournal(
        surahNameArabic: String,
        ayahNumber: Int,
        ayahText: String,
        noteBody: String
    ) {
        // Whitespace-only notes are dropped without saving, and the trimmed text is what gets
        // stored.
        val body = noteBody.trim()
        if (body.isEmpty()) return

        // The Hijri date is computed on the calling thread before launch, so the entry is stamped
        // with the date of the call.
        val hijriDate = PrayerTimeCalculator.formatHijriDateArabic()
        // Body layout: ayah text in ornamental brackets, then a bracketed line with the surah name
        // and ayah number, a blank line, and the user's note.
        val fullBody = "\ufd3f$ayahText\ufd3e\n[$surahNameArabic • آية $ayahNumber]\n\n$body"

        viewModelScope.launch {
            journalDao.insertEntry(
                JournalEntryEntity(
                    title = "تدبر من $surahNameArabic (آية $ayahNumber)",
                    body = fullBody,
                    moodKey = "CONTEMPLATION",
                    hijriDate = hijriDate
                )
            )
        }
    }

    fun markAyahRead(surahId: Int, ayahNumber: Int) {
        viewModelScope.launch {
            prefsManager.setLastRead(surahId, ayahNumber)
            // The last-read position is saved before the widget refresh, so the widget can show
            // the new position.
            NoorHomeWidgetUpdater.refreshQuran(getApplication())
        }
    }

    fun selectReciter(reciter: Reciter) {
        viewModelScope.launch {
            // The preference write is asynchronous, while the playback switch below happens
            // immediately on the caller's thread.
            prefsManager.setSelectedReciter(reciter.id)
        }

        // If audio is currently playing/loaded, switch it dynamically to this reciter.
        val state = recitationState.value
        // Only these four statuses trigger a restart; any other status leaves playback alone and
        // only the saved reciter changes.
        if (state.status == AudioPlaybackStatus.LOADING ||
            state.status == AudioPlaybackStatus.PLAYING ||
            state.status == AudioPlaybackStatus.PAUSED ||
            state.status == AudioPlaybackStatus.ERROR) {

            val surahList = _quranSurahs.value
            // If the active surah id is not in the list, for example while it is still empty, the
            // method returns without switching audio.
            val activeSurah = surahList.find { it.id == state.surahId } ?: return

            // Stop background sound so audio doesn't overlap
            ambientSoundEngine.stopForBackground()
            // Playback restarts at the same surah and ayah number with the new reciter.
            audioController.playAyah(activeSurah, state.ayahNumber, reciter)
        }
    }

    fun toggleFavoriteReciter(reciterId: String) {
        viewModelScope.launch {
            // Toggles membership of this id in the favourites set held by the preferences manager.
            prefsManager.toggleFavoriteReciter(reciterId)
        }
    }

    // ── Recitation ──────────────────────────────────────────────────────────────
    fun setQuranPlaybackSpeed(speed: Float) {
        audioController.setPlaybackSpeed(speed)
        // The controller changes speed at once. Saving the value runs in a coroutine, so the call
        // does not wait on storage.
        viewModelScope.launch { prefsManager.setQuranPlaybackSpeed(speed) }
    }

    fun cycleQuranRepeatMode() {
        audioController.cycleRepeatMode()
    }

    fun updateQuranHifzLoop(enabled: Boolean, startAyah: Int, endAyah: Int, repeatPerAyah: Int, maxAyahInSurah: Int) {
        audioController.updateHifzLoop(enabled, startAyah, endAyah, repeatPerAyah, maxAyahInSurah)
    }

    fun playNextAyah(surah: Surah) {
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

    fun playPreviousAyah(surah: Surah) {
        ambientSoundEngine.stopForBackground()
        audioController.playPreviousAyah(surah, activeReciter())
        val current = recitationState.value
        val playedSurahId = if (current.surahId in 1..114) current.surahId else surah.id
        markAyahRead(playedSurahId, current.ayahNumber)
        if (_selectedSurahId.value != null && _selectedSurahId.value != playedSurahId) {
            openSurah(playedSurahId, current.ayahNumber)
        }
    }

    fun seekRecitation(fraction: Float) {
        // Seeks only the recitation timeline.
        audioController.seekToFraction(fraction)
    }

    fun playOrToggleAyah(surah: Surah, ayahNumber: Int) {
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

    fun stopRecitation() {
        audioController.stop()
    }

    fun refreshQuranAudioDownload(surah: Surah, reciter: Reciter) {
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

    fun downloadQuranSurahAudio(surah: Surah, reciter: Reciter) {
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

    fun cancelQuranSurahAudioDownload(surah: Surah, reciter: Reciter) {
        // With no download in progress, cancel only reloads the saved progress.
        val job = quranAudioDownloadJob ?: run {
            refreshQuranAudioDownload(surah, reciter)
            return
        }
        job.cancel()
        viewModelScope.launch {
            // The code waits for the job's finally block to clear the job reference before
            // reloading. Otherwise the refresh could see the job as still set while it winds down.
            awaitJobThenRefresh(this@NoorViewModel, job, surah, reciter)
        }
    }

    fun deleteQuranSurahAudio(surah: Surah, reciter: Reciter) {
        // No delete runs while a download job is active, so a delete never overlaps a running
        // download.
        if (quranAudioDownloadJob?.isActive == true) return
        val generation = ++quranAudioDownloadStateGeneration
        viewModelScope.launch {
            try {
                quranAudioDownloadRepository.deleteSurah(reciter, surah.id)
                // Only publish the result if no newer download state has replaced this one.
                if (generation == quranAudioDownloadStateGeneration) {
                    // Publishes a state with only reciter, surah and totalAyahs set, and the other
                    // fields left at their constructor defaults.
                    _quranAudioDownloadState.value = QuranAudioDownloadState(
                        reciter.id,
                        surah.id,
                        totalAyahs = surah.ayahCount
                    )
                }
            } catch (e: Exception) {
                // The error is copied onto the current state only if no newer operation has taken
                // a generation in the meantime.
                if (generation == quranAudioDownloadStateGeneration) {
                    _quranAudioDownloadState.value = quranAudioDownloadState.value.copy(
                        errorMessage = e.message ?: "تعذر حذف ملفات التلاوة."
                    )
                }
            }
        }
    }

    /**
     * Maps repository progress to UI state, always with a null error message. isDownloading is
     * false unless the caller passes true.
     */
    private fun QuranAudioDownloadProgress.toUiState(reciter: Reciter, surah: Surah, isDownloading: Boolean = false): QuranAudioDownloadState =
        QuranAudioDownloadState(reciter.id, surah.id, downloadedAyahs, totalAyahs, downloadedBytes, isDownloading, null)

    /**
     * Stops both recitation and ambient sound, so nothing keeps playing once the app is in the
     * background.
     */
    fun stopAudioForBackground() {
        audioController.stop()
        ambientSoundEngine.stopForBackground()
    }

    private fun stopRecitationBeforeAmbientPlayback() {
        // Only LOADING, PLAYING and PAUSED need a stop. Any other status leaves the controller
        // untouched.
        when (recitationState.value.status) {
            AudioPlaybackStatus.LOADING, AudioPlaybackStatus.PLAYING, AudioPlaybackStatus.PAUSED -> audioController.stop()
            else -> Unit
        }
    }

    /**
     * Falls back to the first curated reciter when the saved id matches none. The curated list
     * must not be empty, because first() throws on an empty list.
     */
    private fun activeReciter(): Reciter = CuratedQuranData.reciters.firstOrNull { it.id == preferences.value.selectedReciterId } ?: CuratedQuranData.reciters.first()

    fun selectCity(cityId: String) {
        // Clears any old location message before the manual city choice replaces it.
        _locationFeedback.value = null
        viewModelScope.launch {
            // The steps run in sequence, so rescheduling and the widget refresh start only after
            // selectCity returns.
            prefsManager.selectCity(cityId)
            rescheduleRemindersInternal()
            NoorHomeWidgetUpdater.refreshAll(getApplication())
        }
    }

    fun selectCalculationMethod(method: PrayerCalculationMethod) {
        // Same order as selectCity: save the method, reschedule reminders, then refresh widgets.
        viewModelScope.launch { prefsManager.setCalculationMethod(method); rescheduleRemindersInternal(); NoorHomeWidgetUpdater.refreshAll(getApplication()) }
    }

    @SuppressLint("MissingPermission")
    fun fetchCoarseLocation() {
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplication<Application>())
        // Cancels any earlier request, so only the newest one can deliver a location.
        locationRequestCancellation?.cancel()
        val cancellationSource = CancellationTokenSource()
        locationRequestCancellation = cancellationSource
        _locationFeedback.value = "جارٍ طلب قراءة حديثة لموقعك لتحديث المواقيت والقبلة..."
        try {
            // A maximum update age of 0 asks for a new fix instead of a cached one, and the
            // request gives up after 25,000 ms (25 seconds).
            val currentLocationRequest = CurrentLocationRequest.Builder()
                .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                .setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
                .setMaxUpdateAgeMillis(0L)
                .setDurationMillis(25_000L)
                .build()
            fusedLocationClient.getCurrentLocation(currentLocationRequest, cancellationSource.token)
                .addOnSuccessListener { freshLocation ->
                    if (freshLocation != null) {
                        // A fresh fix must be at most 60,000 ms (one minute) old to be accepted.
                        acceptLocation(cancellationSource, freshLocation, maxAgeMillis = 60_000L)
                    } else {
                        // A null result is not treated as an error. Instead it falls back to the
                        // last known location.
                        useRecentCachedLocation(fusedLocationClient, cancellationSource)
                    }
                }
                .addOnFailureListener { useRecentCachedLocation(fusedLocationClient, cancellationSource) }
        } catch (security: SecurityException) {
            // Getting the client or starting the request threw because location permission is
            // missing. The request ends with a permission message.
            _locationFeedback.value = "إذن الموقع غير متاح. اسمح بالموقع التقريبي من إعدادات التطبيق أو اختر المدينة يدوياً."
            finishLocationRequest(cancellationSource)
        } catch (platform: IllegalStateException) {
            // An IllegalStateException from the platform is reported the same way as receiving no
            // fix.
            showNoFreshLocation(cancellationSource)
        }
    }

    private fun finishLocationRequest(source: CancellationTokenSource) {
        // The identity check keeps a late callback from an older request from clearing a newer
        // request's token. The source is cancelled either way.
        if (locationRequestCancellation === source) locationRequestCancellation = null
        source.cancel()
    }

    private fun showNoFreshLocation(source: CancellationTokenSource) {
        _locationFeedback.value = "لم تصل قراءة حديثة من الجهاز. فعّل خدمات الموقع ثم أعد المحاولة، أو اختر المدينة يدوياً."
        finishLocationRequest(source)
    }

    private fun acceptLocation(source: CancellationTokenSource, location: Location?, maxAgeMillis: Long) {
        val nowMs = System.currentTimeMillis()
        // A null location and one that LocationFixPolicy rejects for these coordinates, time and
        // age limit both end in the same no-fresh-location message.
        if (location == null || !LocationFixPolicy.isAcceptable(location.latitude, location.longitude, location.time, nowMs, maxAgeMillis)) {
            showNoFreshLocation(source)
            return
        }
        // The token is handed on, so that handler is the one that ends this request.
        viewModelScope.launch { acceptCoarseLocation(this@NoorViewModel, location, source, ::finishLocationRequest) }
    }

    @SuppressLint("MissingPermission")
    private fun useRecentCachedLocation(client: FusedLocationProviderClient, source: CancellationTokenSource) {
        try {
            // The cached fallback allows 5 * 60,000 = 300,000 ms (five minutes) of age, which is
            // looser than the one minute allowed for a fresh fix.
            client.lastLocation
                .addOnSuccessListener { clearedLocation -> acceptLocation(source, clearedLocation, maxAgeMillis = 5 * 60_000L) }
                .addOnFailureListener { showNoFreshLocation(source) }
        } catch (_: SecurityException) {
            // Missing permission on the fallback path gets the same message and cleanup as on the
            // first request.
            _locationFeedback.value = "إذن الموقع غير متاح. اسمح بالموقع التقريبي من إعدادات التطبيق أو اختر المدينة يدوياً."
            finishLocationRequest(source)
        }
    }

    /**
     * Only sets the denial message. Any request in flight is not cancelled here.
     */
    fun setLocationDeniedFeedback() {
        _locationFeedback.value = "لم يتم منح إذن الموقع. يمكنك تفعيل الموقع التقريبي من إعدادات التطبيق أو اختيار المدينة يدوياً."
    }

    // Manual reminder times
    fun setCustomReminder(kind: ReminderKind, enabled: Boolean, hour24: Int, minute: Int, customMessage: String?) {
        // Enabled, hour and minute are always overwritten, with no range check on hour24 or
        // minute. A null customMessage keeps the stored message, while a non-null one is trimmed
        // and stored, so "   " becomes an empty message.
        viewModelScope.launch {
            val newSettings = prefsManager.updateReminderSettings { current ->
                when (kind) {
                    // Each branch changes only the four fields of its own kind. For example,
                    // MORNING_ADHKAR with 6, 15 and " Read " stores morning 06:15 with the message
                    // "Read" and leaves the other kinds unchanged.
                    ReminderKind.CUSTOM_PRAYER -> current.copy(
                        customPrayerEnabled = enabled,
                        customPrayerHour = hour24,
                        customPrayerMinute = minute,
                        customPrayerMessage = customMessage?.trim() ?: current.customPrayerMessage
                    )
                    ReminderKind.MORNING_ADHKAR -> current.copy(
                        morningAdhkarEnabled = enabled,
                        morningAdhkarHour = hour24,
                        morningAdhkarMinute = minute,
                        morningAdhkarMessage = customMessage?.trim() ?: current.morningAdhkarMessage
                    )
                    ReminderKind.EVENING_ADHKAR -> current.copy(
                        eveningAdhkarEnabled = enabled,
                        eveningAdhkarHour = hour24,
                        eveningAdhkarMinute = minute,
                        eveningAdhkarMessage = customMessage?.trim() ?: current.eveningAdhkarMessage
                    )
                    ReminderKind.DAILY_WIRD -> current.copy(
                        dailyWirdEnabled = enabled,
                        dailyWirdHour = hour24,
                        dailyWirdMinute = minute,
                        dailyWirdMessage = customMessage?.trim() ?: current.dailyWirdMessage
                    )
                }
            }
            // Rescheduling uses the value returned by the update, so the schedule follows exactly
            // what was just written.
            rescheduleRemindersInternal(newSettings)
        }
    }

    // ── Custom push reminders ──
    /**
     * Cleans the reminder's texts, upserts it by id into the stored settings and reschedules from
     * the settings that update returns (UpsertCustomPushReminderAction). A matching id is replaced
     * in place, which keeps its position in the list, and a new id is appended.
     */
    fun upsertCustomPushReminder(reminder: CustomPushReminder) {
        viewModelScope.launch {
            UpsertCustomPushReminderAction(this@NoorViewModel, reminder)()
        }
    }

    fun toggleCustomPushReminder(id: String) {
        viewModelScope.launch {
            val newSettings = prefsManager.updateReminderSettings { current ->
                val updated = current.customPushReminders.map { if (it.id == id) it.copy(enabled = !it.enabled) else it }
                current.copy(customPushReminders = updated)
            }
            rescheduleRemindersInternal(newSettings)
        }
    }

    fun deleteCustomPushReminder(id: String) {
        viewModelScope.launch {
            val newSettings = prefsManager.updateReminderSettings { current ->
                val updated = current.customPushReminders.filter { it.id != id }
                current.copy(customPushReminders = updated)
            }
            rescheduleRemindersInternal(newSettings)
        }
    }

    // ── Sunnah fasting reminder ──
    fun scheduleSunnahFastingReminder() {
        // The fixed id sends repeated calls through the upsert onto the same entry. Each call
        // therefore re-enables that entry and resets its time to 20:30 instead of adding a
        // duplicate.
        upsertCustomPushReminder(
            CustomPushReminder(
                id = "sunnah_fasting_evening",
                titleArabic = "تذكير صيام السنّة والأيام البيض",
                bodyArabic = "تذكّر نية الصيام إن صادف غداً الأيام البيض أو الإثنين والخميس — تسحروا فإن في السحور بركة.",
                hour24 = 20,
                minute = 30,
                enabled = true
            )
        )
    }

    // ── Automatic prayer reminders ──
    fun toggleAutoPrayerReminder(key: PrayerKey) {
        viewModelScope.launch {
            val newSettings = prefsManager.updateReminderSettings { current ->
                val updated = if (current.enabledAutoPrayers.contains(key)) {
                    current.enabledAutoPrayers - key
                } else {
                    current.enabledAutoPrayers + key
                }
                current.copy(enabledAutoPrayers = updated)
            }
            rescheduleRemindersInternal(newSettings)
        }
    }

    fun setPrayerReminderOffset(offset: PrayerReminderOffset) {
        viewModelScope.launch {
            // Only the offset changes, yet all reminders are rescheduled from the returned
            // settings.
            val newSettings = prefsManager.updateReminderSettings { current ->
                current.copy(prayerOffset = offset)
            }
            rescheduleRemindersInternal(newSettings)
        }
    }

    fun rescheduleRemindersOnPermissionChange() {
        viewModelScope.launch {
            rescheduleRemindersInternal()
        }
    }

    /**
     * Shows a sample Arabic reminder notification so the user can verify channel behavior.
     * This never schedules an alarm or persists a reminder setting.
     */
    fun sendTestReminderNotification(
        titleArabic: String = "نُور الأَبَد • تذكير تجريبي",
        bodyArabic: String = "﴿أَلَا بِذِكْرِ اللَّهِ تَطْمَئِنُّ الْقُلُوبُ﴾ — التنبيهات المجدولة تعمل بدقة."
    ) {
        NoorNotificationHelper.showReminderNotification(
            getApplication(),
            notificationId = 9999,
            titleArabic = titleArabic,
            bodyArabic = bodyArabic,
            targetRoute = "adhkar_morning"
        )
    }

    /**
     * A caller can pass overrideReminders to schedule with settings it already holds; when it is
     * null, the stored reminder settings are read instead. Each first() takes a single snapshot of
     * the flow rather than collecting it.
     */
    internal suspend fun rescheduleRemindersInternal(overrideReminders: ReminderSettingsState? = null) {
        val state = prefsManager.preferencesFlow.first()
        val reminders = overrideReminders ?: prefsManager.reminderSettingsFlow.first()
        withContext(Dispatchers.IO) {
            ReminderScheduler.rescheduleAll(getApplication(), state, reminders)
        }
    }

    fun activateAmbientFromEntryGesture() {
        ambientSoundEngine.activateFromUserGesture(unmuteIfInitial = false)
    }

    fun toggleAmbientMute() {
        // Mute is checked before toggling, so the stop call runs only when this toggle is about to
        // unmute.
        if (ambientSoundEngine.state.value.isMuted) stopRecitationBeforeAmbientPlayback()
        ambientSoundEngine.toggleMute()
    }

    fun cycleAmbientSoundscape() {
        stopRecitationBeforeAmbientPlayback()
        ambientSoundEngine.cycleSoundscape()
    }

    fun selectAmbientSoundscape(soundscape: AmbientSoundscape) {
        stopRecitationBeforeAmbientPlayback()
        ambientSoundEngine.setSoundscape(soundscape)
    }

    /**
     * Suspends until the persisted increment completes, then returns the reachedTarget flag from
     * incrementDhikrAtomically. The pulse is played before the write, and the widget is refreshed
     * after it.
     */
    suspend fun incrementDhikr(): Boolean {
        ambientSoundEngine.playSoftDhikrPulse()
        val reachedTarget = prefsManager.incrementDhikrAtomically()
        NoorHomeWidgetUpdater.refreshTasbih(getApplication())
        return reachedTarget
    }

    fun resetDhikrCount() {
        viewModelScope.launch {
            prefsManager.updateDhikrState(currentCount = 0)
            NoorHomeWidgetUpdater.refreshTasbih(getApplication())
        }
    }

    fun selectDhikrPreset(preset: DhikrPreset) {
        viewModelScope.launch {
            prefsManager.updateDhikrState(
                dhikrId = preset.id,
                currentCount = 0,
                targetCount = preset.defaultTarget
            )
            // Changing the preset replaces the phrase, count and target, so this refreshes every
            // widget rather than only the tasbih one.
            NoorHomeWidgetUpdater.refreshAll(getApplication())
        }
    }

    fun setDhikrTarget(target: Int) {
        viewModelScope.launch {
            // The target is clamped to at least 1: for example, 0 or -5 becomes 1, while 33 stays
            // 33. The count is also reset to 0, so progress restarts against the new target.
            val safeTarget = target.coerceAtLeast(1)
            prefsManager.updateDhikrState(targetCount = safeTarget, currentCount = 0)
            NoorHomeWidgetUpdater.refreshTasbih(getApplication())
        }
    }

    fun setKnowledgeCategory(category: KnowledgeCategory) {
        _knowledgeCategory.value = category
    }

    fun setKnowledgeSearch(query: String) {
        _knowledgeSearchQuery.value = query
    }

    fun toggleBookmarkedFilter() {
        // Flips the current value, so two calls return the filter to where it started.
        _showOnlyBookmarkedKnowledge.value = !_showOnlyBookmarkedKnowledge.value
    }

    // Bookmarks Knowledge Flows
    fun toggleBookmark(entry: KnowledgeEntry) {
        viewModelScope.launch {
            // Add or remove follows whatever set of ids the bookmark flow last emitted, not a
            // fresh database read.
            val isBookmarked = bookmarkedKnowledgeIds.value.contains(entry.id)
            if (isBookmarked) {
                bookmarkDao.removeBookmark(entry.id)
            } else {
                bookmarkDao.addBookmark(
                    KnowledgeBookmarkEntity(
                        entryId = entry.id
                    )
                )
            }
        }
    }

    // ── Daily Wird habit completions (per-day, persisted) ─────────
    fun toggleWirdHabit(habitId: String) {
        viewModelScope.launch {
            // The day key is read when the coroutine starts, so the change is recorded under the
            // day current at that moment.
            val day = _todayKey.value
            val isCompleted = completedWirdIds.value.contains(habitId)
            if (isCompleted) {
                wirdDao.unmarkCompleted(day, habitId)
            } else {
                wirdDao.markCompleted(DailyWirdCompletionEntity(day, habitId))
            }
        }
    }

    // ── Journal (Islamic reflection diary, persisted) ─────────────
    // Persists an Islamic reflection / journal entry with an auto-stamped Hijri date.
    fun addJournalReflection(title: String, body: String, mood: ReflectionMood) {
        val cleanedTitle = title.trim()
        val cleanedContent = body.trim()
        // A body that is empty after trimming saves nothing and launches no coroutine; the title
        // alone is not enough.
        if (cleanedContent.isEmpty()) return // Ignore empty journal entries
        // A blank title falls back to a title built from the mood's Arabic label, so a saved entry
        // always has a non-empty title.
        val finalTitle = if (cleanedTitle.isEmpty()) "تأمل في ${mood.labelArabic}" else cleanedTitle
        // The Hijri stamp is computed before the launch, so it reflects the time of the call.
        val hijriDate = PrayerTimeCalculator.formatHijriDateArabic()
        viewModelScope.launch {
            // The mood is stored by its enum name.
            journalDao.insertEntry(
                JournalEntryEntity(
                    title = finalTitle,
                    body = cleanedContent,
                    moodKey = mood.name,
                    hijriDate = hijriDate
                )
            )
        }
    }

    // Deletes a previously saved journal reflection by id.
    fun deleteJournalEntry(id: Long) {
        viewModelScope.launch { journalDao.deleteById(id) }
    }

    // ── Khatmah (persisted Qur'an completion tracker) ─────────────
    fun selectKhatmahTargetDays(days: Int) {
        viewModelScope.launch { prefsManager.setKhatmahTargetDays(days) }
    }

    fun toggleKhatmahJuz(juzNumber: Int) {
        viewModelScope.launch {
            // The refresh runs after the toggle in the same coroutine, so the widget reads the
            // updated progress.
            prefsManager.toggleKhatmahJuz(juzNumber)
            // Keep the home-screen widget in sync with the freshly toggled progress.
            NoorHomeWidgetUpdater.refreshQuran(getApplication<Application>())
        }
    }

    fun resetKhatmahProgress() {
        viewModelScope.launch {
            prefsManager.resetKhatmahProgress()
            NoorHomeWidgetUpdater.refreshQuran(getApplication<Application>())
        }
    }

    // ── Names of Allah (persisted favourites) ─────────────────────
    fun toggleFavoriteAsma(asmaId: Int) {
        viewModelScope.launch { prefsManager.toggleFavoriteAsma(asmaId) }
    }

    // ── Overlay customization (persisted) ─────────────────────────
    // Selects the overlay style, clamped to 1..30.
    fun selectOverlayStyle(styleId: Int) {
        viewModelScope.launch {
            // Out-of-range ids are clamped, for example 0 becomes 1 and 45 becomes 30.
            prefsManager.updateOverlaySettings { it.copy(selectedStyleId = styleId.coerceIn(1, 30)) }
        }
    }

    fun setOverlayOpacity(opacity: Float) {
        viewModelScope.launch {
            // Each setter updates the stored settings in its own coroutine; opacity is clamped to
            // 0.45–1.0, so 0.2 is stored as 0.45.
            prefsManager.updateOverlaySettings { it.copy(opacity = opacity.coerceIn(0.45f, 1.0f)) }
        }
    }

    fun setOverlayFontSize(fontSizeSp: Float) {
        viewModelScope.launch {
            // Font size is kept within 12–22 sp; 30 becomes 22.
            prefsManager.updateOverlaySettings { it.copy(fontSizeSp = fontSizeSp.coerceIn(12f, 22f)) }
        }
    }

    fun setOverlayDuration(seconds: Int) {
        viewModelScope.launch {
            // Display duration is kept within 4–10 seconds; 12 becomes 10.
            prefsManager.updateOverlaySettings { it.copy(autoDismissSeconds = seconds.coerceIn(4, 10)) }
        }
    }

    fun setOverlayRepeatInterval(seconds: Int) {
        viewModelScope.launch {
            // Repeat interval is kept within 15–120 seconds; 5 becomes 15.
            prefsManager.updateOverlaySettings { it.copy(repeatIntervalSeconds = seconds.coerceIn(15, 120)) }
        }
    }

    fun setOverlayHaptic(enabled: Boolean) {
        viewModelScope.launch {
            prefsManager.updateOverlaySettings { it.copy(hapticEnabled = enabled) }
        }
    }

    /**
     * Uses the current snapshot's style id, which is the default style if preferences have not
     * emitted yet.
     */
    fun launchLiveOverlayTest() {
        FloatingAthkarOverlayService.startOrTrigger(
            getApplication(),
            overlaySettings.value.selectedStyleId
        )
    }

    fun stopLiveOverlay() {
        FloatingAthkarOverlayService.stop(getApplication())
    }

    // Settings actions (J36, J43) written from the settings destination's call site.

    /** Sets the ambient soundscape volume (0..1). */
    fun updateAmbientSoundVolume(volume: Float) = ambientSoundEngine.setVolume(volume)

    /** Hands the verified update APK to the package installer through the FileProvider. */
    fun installDownloadedUpdate() {
        val file = _appUpdateState.value.downloadedFile ?: return
        val app = getApplication<Application>()
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", file)
        app.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /** Shares, as plain text, the crashes and ANRs that Android recorded for this app (API 30+). */
    fun exportCrashLogs() {
        val app = getApplication<Application>()
        val exits = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            (app.getSystemService(Application.ACTIVITY_SERVICE) as ActivityManager)
                .getHistoricalProcessExitReasons(app.packageName, 0, 20)
                .filter {
                    it.reason == ApplicationExitInfo.REASON_CRASH ||
                        it.reason == ApplicationExitInfo.REASON_CRASH_NATIVE ||
                        it.reason == ApplicationExitInfo.REASON_ANR
                }
                .map { "${java.util.Date(it.timestamp)} • ${it.reason} • ${it.description.orEmpty()}" }
        } else {
            emptyList()
        }
        val report = buildString {
            appendLine("سجل الأعطال • Android ${Build.VERSION.RELEASE} • ${Build.MODEL}")
            if (exits.isEmpty()) appendLine("لا توجد أعطال مسجلة.") else exits.forEach { appendLine(it) }
        }
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, report)
        app.startActivity(Intent.createChooser(send, "تصدير سجل الأعطال").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Clears every stored preference and Room table, then re-arms reminders and refreshes widgets. */
    fun resetAllData() {
        viewModelScope.launch {
            getApplication<Application>().noorDataStore.edit { it.clear() }
            withContext(Dispatchers.IO) { database.clearAllTables() }
            rescheduleRemindersInternal()
            NoorHomeWidgetUpdater.refreshAll(getApplication<Application>())
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Safe calls skip jobs that were never started.
        tafsirLoadJob?.cancel()
        appUpdateCheckJob?.cancel()
        appUpdateDownloadJob?.cancel()
        quranAudioDownloadJob?.cancel()
        locationRequestCancellation?.cancel()
        // Dropping the reference after cancelling leaves no stale token behind.
        locationRequestCancellation = null
        // Releases the audio players and stops compass updates.
        audioController.release()
        ambientSoundEngine.release()
        compassManager.stop()
    }
}
