/*
 * Gathers every stream the screens read, from preferences, the Room DAOs, the recitation and
 * ambient sound engines and the compass, and turns each into a StateFlow. Cold upstream flows
 * become StateFlows through stateIn with WhileSubscribed(5_000), so an upstream is collected only
 * while something subscribes and for five seconds after the last subscriber leaves. Until its
 * first emission, each one shows the default value given to it. Derived streams are built with
 * combine: preferences gets the current day key added, and the prayer schedule is rebuilt whenever
 * _tickerMillis or preferences emits. Private mutable flows hold selections and loading status and
 * are exposed read-only through asStateFlow, while nullable Job fields and Long counters track
 * background work.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.BookmarkDao
import com.example.data.local.JournalDao
import com.example.data.local.JournalEntryEntity
import com.example.data.local.NoorDatabase
import com.example.data.local.PreferencesManager
import com.example.data.local.QuranAudioDownloadRepository
import com.example.data.local.QuranEncTafsirRepository
import com.example.data.local.QuranTafsirDao
import com.example.data.local.UserPreferencesState
import com.example.data.local.WirdDao
import com.example.data.update.AppUpdateUiState
import com.example.domain.engine.AmbientSoundEngine
import com.example.domain.engine.AmbientSoundState
import com.example.domain.engine.CompassSensorManager
import com.example.domain.engine.QuranAudioController
import com.example.domain.model.KnowledgeCategory
import com.example.domain.model.OverlayCustomizationSettings
import com.example.domain.model.PrayerSchedule
import com.example.domain.model.QuranAudioDownloadState
import com.example.domain.model.RecitationState
import com.example.domain.model.ReminderSettingsState
import com.example.domain.model.Surah
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * AndroidViewModel supplies the Application that every collaborator below is built from, and all
 * of them are created eagerly, in declaration order, when the view model is constructed.
 */
class NoorViewModel(application: Application) : AndroidViewModel(application) {
        private val prefsManager = PreferencesManager(application)
        private val database = NoorDatabase.getDatabase(application)
        private val journalDao: JournalDao = database.journalDao()
        private val wirdDao: WirdDao = database.wirdDao()
        private val bookmarkDao: BookmarkDao = database.bookmarkDao()
    private val quranTafsirDao: QuranTafsirDao = database.quranTafsirDao()
    private val quranTafsirRepository = QuranEncTafsirRepository(application, quranTafsirDao)
        private val quranAudioDownloadRepository = QuranAudioDownloadRepository(application)
        private val audioController = QuranAudioController(application)
        private val ambientSoundEngine = AmbientSoundEngine(application)
        private val compassManager = CompassSensorManager(application)
        /**
         * Starts from JournalEntryEntity.todayKey(), evaluated once at construction. Because it
         * feeds preferences through combine, any later value written here stamps a new todayKey
         * onto every preferences emission.
         */
        private val _todayKey = MutableStateFlow(JournalEntryEntity.todayKey())

        /**
         * Each emission from either source produces a copy of the stored preferences with todayKey
         * overwritten by the value from _todayKey. The todayKey read from storage is therefore
         * never what subscribers see.
         */
        private val preferences: StateFlow<UserPreferencesState> = combine(
            prefsManager.preferencesFlow,
            _todayKey
        ) { preferences, todayKey ->
            preferences.copy(todayKey = todayKey)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), UserPreferencesState())

        private val reminderSettings =
            prefsManager.reminderSettingsFlow.stateIn(
                viewModelScope,
                SharingStarted.WhileSubscribed(5_000),
                ReminderSettingsState()
            )

        /**
         * Read by prayerSchedule through .value rather than combined, so a change to the overlay
         * settings alone does not emit a new schedule.
         */
        private val overlaySettings =
            prefsManager.overlaySettingsFlow.stateIn(
                viewModelScope,
                SharingStarted.WhileSubscribed(5_000),
                OverlayCustomizationSettings()
            )

        /**
         * RecitationState() is shown until audioController.state first emits to a subscriber.
         */
        private val recitationState = audioController.state.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            RecitationState()
        )

        /**
         * The only writable handle to the download state; outside readers get the asStateFlow view
         * declared next.
         */
        private val _quranAudioDownloadState = MutableStateFlow(QuranAudioDownloadState())
        private val quranAudioDownloadState =
            _quranAudioDownloadState.asStateFlow()

        private val ambientSoundState = ambientSoundEngine.state.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            AmbientSoundState()
        )

        /**
         * Stays at 0f until the compass flow emits its first azimuth.
         */
        private val compassAzimuth = compassManager.getAzimuthFlow()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0f)

        /**
         * Holds wall-clock milliseconds from construction time and is the time input for the
         * prayer calculation below.
         */
        private val _tickerMillis = MutableStateFlow(System.currentTimeMillis())

        /**
         * The calculation reads overlaySettings.value at the moment one of the combined flows
         * emits. Reading .value does not subscribe, so it may still hold the default
         * OverlayCustomizationSettings() if nothing else is collecting that flow.
         */
        private val prayerSchedule = combine(
            _tickerMillis,
            preferences
        ) { millis, prefs ->
            val calculation = PrayerTimesCache.calculate(overlaySettings = overlaySettings.value, millis = millis)
            // Each prayer time is looked up by a fixed key, and a missing key falls back to the
            // literal shown. For example, a timings map without "Asr" yields "03:45 PM". Only
            // duaAfterAzanEnabled comes from preferences; the other fields come from the
            // calculation.
            PrayerSchedule(
                fajr = calculation.timings["Fajr"] ?: "05:12 AM",
                sunrise = calculation.timings["Sunrise"] ?: "06:28 AM",
                dhuhr = calculation.timings["Dhuhr"] ?: "12:14 PM",
                asr = calculation.timings["Asr"] ?: "03:45 PM",
                maghrib = calculation.timings["Maghrib"] ?: "06:55 PM",
                isha = calculation.timings["Isha"] ?: "08:15 PM",
                duaAfterAzanEnabled = prefs.duaAfterAzanEnabled,
                currentPrayer = calculation.currentPrayer,
                nextPrayer = calculation.nextPrayer,
                timeRemaining = calculation.timeRemaining
            )
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), PrayerSchedule())

        private val journalEntries = journalDao.getAllEntries()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

        /**
         * The day key is passed as a plain argument, read once at construction, so later writes to
         * _todayKey do not re-query the completed wird ids.
         */
        private val completedWirdIds = wirdDao.getCompletedWirdIds(_todayKey.value)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet())

        /**
         * Shows 0 until the DAO emits a total.
         */
        private val activeWirdDaysCount = wirdDao.getTotalCompletedDays()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

        private val bookmarkedKnowledgeIds = bookmarkDao.getAllBookmarkIds()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet())

        /**
         * The selected surah and the requested ayah scroll both start at 1.
         */
        private val _selectedSurahId = MutableStateFlow<Int>(1)
        private val selectedSurahId =
            _selectedSurahId.asStateFlow()
        private val _requestedAyahScroll = MutableStateFlow<Int>(1)
        private val requestedAyahScroll =
            _requestedAyahScroll.asStateFlow()
        private val _quranSearchQuery = MutableStateFlow("")
        private val quranSearchQuery =
            _quranSearchQuery.asStateFlow()
        private val _quranSurahs = MutableStateFlow<List<Surah>>(emptyList())
        private val quranSurahs = _quranSurahs.asStateFlow()
        private val _isQuranLoading = MutableStateFlow(false)

        private val isQuranLoading =
            _isQuranLoading.asStateFlow()
        private val _quranLoadError = MutableStateFlow("")
        private val quranLoadError =
            _quranLoadError.asStateFlow()
        private val _isTafsirLoading = MutableStateFlow(false)
        private val isTafsirLoading =
            _isTafsirLoading.asStateFlow()
        private val _tafsirLoadError = MutableStateFlow("")
        private val tafsirLoadError =
            _tafsirLoadError.asStateFlow()

        /**
         * Starts on the TADABBUR category, with an empty search query and the bookmarked-only
         * filter off.
         */
        private val _knowledgeCategory = MutableStateFlow<KnowledgeCategory>(KnowledgeCategory.TADABBUR)
        private val knowledgeCategory =
            _knowledgeCategory.asStateFlow()
        private val _knowledgeSearchQuery = MutableStateFlow("")
        private val knowledgeSearchQuery =
            _knowledgeSearchQuery.asStateFlow()
        private val _showOnlyBookmarkedKnowledge = MutableStateFlow(false)
        private val showOnlyBookmarkedKnowledge =
            _showOnlyBookmarkedKnowledge.asStateFlow()
        private val _locationFeedback = MutableStateFlow("")
        private val locationFeedback =
            _locationFeedback.asStateFlow()
        private val _appUpdateState = MutableStateFlow(AppUpdateUiState())
        private val appUpdateState = _appUpdateState.asStateFlow()
        /**
         * These job handles start null, meaning no update check or update download has been
         * launched yet.
         */
        private var appUpdateCheckJob: Job? = null
        private var appUpdateDownloadJob: Job? = null
        /**
         * Holds the Play services CancellationTokenSource for the current location request, or
         * null when none has been created.
         */
        private var locationRequestCancellation: CancellationTokenSource? = null
        private var quranAudioDownloadJob: Job? = null
        /**
         * A Long counter starting at 0 that sits alongside quranAudioDownloadJob.
         */
        private var quranAudioDownloadStateGeneration = 0L
        private var tafsirLoadJob: Job? = null
        /**
         * A Long counter starting at 0 that sits alongside tafsirLoadJob, which also starts null.
         */
        private var tafsirLoadGeneration = 0L
}
