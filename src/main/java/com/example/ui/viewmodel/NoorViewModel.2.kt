/*
 * Gathers the app's state for the UI: preferences, reminder and overlay settings, the prayer
 * schedule, journal, wird and bookmark data, Quran reader state, and audio, ambient sound and
 * compass state, all exposed as StateFlows. Private MutableStateFlows hold state the UI changes
 * and are exposed read-only. A one-second ticker drives the prayer countdown and the date key that
 * selects today's completed wird. Properties are initialised in declaration order before the init
 * block runs, so every flow exists before init collects it or starts the Quran load, the ticker,
 * the update check and reminder rescheduling.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.CuratedIslamicRepository
import com.example.data.local.JournalEntryEntity
import com.example.data.local.NoorDatabase
import com.example.data.local.PreferencesManager
import com.example.data.local.QuranAudioDownloadRepository
import com.example.data.local.QuranEncTafsirRepository
import com.example.data.local.QuranTextRepository
import com.example.data.local.UserPreferencesState
import com.example.data.update.AppUpdateUiState
import com.example.domain.engine.AmbientSoundEngine
import com.example.domain.engine.AmbientSoundState
import com.example.domain.engine.CompassSensorManager
import com.example.domain.engine.PrayerTimeCalculator
import com.example.domain.engine.QuranAudioController
import com.example.domain.model.KnowledgeCategory
import com.example.domain.model.OverlayCustomizationSettings
import com.example.domain.model.PrayerCalculationMethod
import com.example.domain.model.PrayerSchedule
import com.example.domain.model.QuranAudioDownloadState
import com.example.domain.model.RecitationState
import com.example.domain.model.ReminderSettingsState
import com.example.domain.model.Surah
import com.example.domain.notifications.ReminderScheduler
import com.example.domain.overlay.FloatingAthkarOverlayService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class NoorViewModel(application: Application) : AndroidViewModel(application) {
    
    private val prefsManager = PreferencesManager(application)
    private val database = NoorDatabase.getInstance(application)
    private val journalDao = database.journalDao()
    private val wirdDao = database.wirdDao()
    private val bookmarkDao = database.bookmarkDao()
    private val quranTafsirDao = database.quranTafsirDao()
    private val quranTafsirRepository = QuranEncTafsirRepository(quranTafsirDao)
    private val quranAudioDownloadRepository = QuranAudioDownloadRepository(application)
    /**
     * The audio controller and ambient engine receive viewModelScope, so coroutines they launch in
     * it end when the view model is cleared.
     */
    private val audioController = QuranAudioController(application, viewModelScope)
    private val ambientSoundEngine = AmbientSoundEngine(viewModelScope)
    private val compassManager = CompassSensorManager(application)
    /**
     * Holds today's date key. The ticker refreshes it every second, but a StateFlow ignores a
     * value equal to its current one, so downstream flows see a change only when the date key
     * changes.
     */
    private val _todayKey = MutableStateFlow(PrayerTimeCalculator.currentDateKey())
    
    // -----------------------------------------------------------------------
    // Core Preferences Flowstates
    // -----------------------------------------------------------------------
    val preferences: StateFlow<UserPreferencesState> = prefsManager.preferencesFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, UserPreferencesState())

    val reminderSettings: StateFlow<ReminderSettingsState> = prefsManager.reminderSettingsFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, ReminderSettingsState())

    /**
     * Stored overlay settings never decide isServiceRunning. The live running state of the overlay
     * service overwrites it on every emission of either source.
     */
    val overlaySettings: StateFlow<OverlayCustomizationSettings> = combine(
        prefsManager.overlaySettingsFlow,
        FloatingAthkarOverlayService.isRunningFlow()
    ) { settings, isRunning ->
        settings.copy(isServiceRunning = isRunning)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, OverlayCustomizationSettings())

    val recitationState: StateFlow<RecitationState> = audioController.state

    private val _quranAudioDownloadState = MutableStateFlow(QuranAudioDownloadState())
    val quranAudioDownloadState: StateFlow<QuranAudioDownloadState> = _quranAudioDownloadState.asStateFlow()

    val ambientSoundState: StateFlow<AmbientSoundState> = ambientSoundEngine.state
    val compassAzimuth: StateFlow<Float?> = compassManager.azimuthDegrees

    // -----------------------------------------------------------------------
    // Ticker for runtime timer/countdowns (updates every second)
    // -----------------------------------------------------------------------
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
        val city = CuratedIslamicRepository.getCities()
            .firstOrNull { it.name.equals(prefs.selectedCityName, ignoreCase = true) }
            ?: CuratedIslamicRepository.getCities().first()

        PrayerTimeCalculator.computeSchedule(
            city,
            prefs.calculationMethod,
            prefs.isManualLocation,
            now
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000L),
        initialValue = PrayerTimeCalculator.computeSchedule(
            CuratedIslamicRepository.getCities().first(),
            PrayerCalculationMethod.UMM_AL_QURA,
            false
        )
    )

    val journalEntries: StateFlow<List<JournalEntryEntity>> = journalDao.observeEntries()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())

    /**
     * flatMapLatest cancels the previous day's query and subscribes to the new day's when the date
     * key changes. Completed IDs therefore reset when the date rolls over, without restarting the
     * view model.
     */
    val completedWirdIds: StateFlow<Set<String>> = _todayKey
        .flatMapLatest { dateKey ->
            wirdDao.observeCompletedForDay(dateKey)
        }
        .map { entities -> entities.map { it.wirdId }.toSet() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptySet())

    val activeWirdDaysCount: StateFlow<Int> = wirdDao.observeActiveDaysCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), 0)

    /**
     * Converting to a Set removes duplicate IDs and makes membership checks cheap.
     */
    val bookmarkedKnowledgeIds: StateFlow<Set<String>> = bookmarkDao.observeBookmarkedIds()
        .map { it.toSet() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptySet())

    // -----------------------------------------------------------------------
    // Quran Offline Reader text state properties
    // -----------------------------------------------------------------------
    private val _selectedSurahId = MutableStateFlow<Int?>(null)
    val selectedSurahId: StateFlow<Int?> = _selectedSurahId.asStateFlow()

    /**
     * Holds a requested ayah scroll target. Null means no request is pending.
     */
    private val _requestedAyahScroll = MutableStateFlow<Int?>(null)
    val requestedAyahScroll: StateFlow<Int?> = _requestedAyahScroll.asStateFlow()

    private val _quranSearchQuery = MutableStateFlow("")
    val quranSearchQuery: StateFlow<String> = _quranSearchQuery.asStateFlow()

    private val _quranSurahs = MutableStateFlow<List<Surah>>(emptyList())
    val quranSurahs: StateFlow<List<Surah>> = _quranSurahs.asStateFlow()

    /**
     * Starts as true because the init block begins loading the Quran text immediately.
     */
    private val _isQuranLoading = MutableStateFlow(true)
    val isQuranLoading: StateFlow<Boolean> = _isQuranLoading.asStateFlow()
    private val _quranLoadError = MutableStateFlow<String?>(null)
    val quranLoadError: StateFlow<String?> = _quranLoadError.asStateFlow()

    private val _isTafsirLoading = MutableStateFlow(false)
    val isTafsirLoading: StateFlow<Boolean> = _isTafsirLoading.asStateFlow()

    private val _tafsirLoadError = MutableStateFlow<String?>(null)
    val tafsirLoadError: StateFlow<String?> = _tafsirLoadError.asStateFlow()

    private val _knowledgeCategory = MutableStateFlow(KnowledgeCategory.ALL)
    val knowledgeCategory: StateFlow<KnowledgeCategory> = _knowledgeCategory.asStateFlow()

    private val _knowledgeSearchQuery = MutableStateFlow("")
    val knowledgeSearchQuery: StateFlow<String> = _knowledgeSearchQuery.asStateFlow()

    private val _showOnlyBookmarkedKnowledge = MutableStateFlow(false)
    val showOnlyBookmarkedKnowledge: StateFlow<Boolean> = _showOnlyBookmarkedKnowledge.asStateFlow()

    private val _locationFeedback = MutableStateFlow<String?>(null)
    val locationFeedback: StateFlow<String?> = _locationFeedback.asStateFlow()
    private val _appUpdateState = MutableStateFlow(AppUpdateUiState())
    val appUpdateState: StateFlow<AppUpdateUiState> = _appUpdateState.asStateFlow()

    init {
        // The audio controller asks the view model to resolve the previous or next surah by ID,
        // and reports each surah change back through onSurahPlaying.
        audioController.configureSurahNavigation(
            resolvePrevious = { id -> previousSurahFor(id) },
            resolveNext = { id -> nextSurahFor(id) },
            onSurahChanged = { surah, sura -> onSurahPlaying(surah, sura) }
        )

        // React to every preference change
        viewModelScope.launch {
            // Every emitted preferences value rewrites the cached athkar texts with the current
            // athkar list, in list order.
            preferences.collect { prefs ->
                prefsManager.updateAthkarTextCache(prefs.athkar.map { it.text })
            }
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

}
