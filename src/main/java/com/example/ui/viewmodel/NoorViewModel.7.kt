/*
 * Holds the app's preferences and Quran recitation state, stops audio, deletes downloaded surah
 * audio, changes city or calculation method, and resolves the device location. Preferences and
 * recitation state are collected eagerly into state flows, so synchronous reads always get a
 * value, which is the default until the first emission. A generation counter keeps an older delete
 * from publishing over newer download state. A location request first asks for a fresh fix and, if
 * none arrives, falls back to the last known location with a looser age limit. Each request owns
 * one cancellation token, and each path ends by releasing it.
 */
package com.example.ui.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.CuratedQuranData
import com.example.data.local.PreferencesManager
import com.example.data.local.QuranAudioDownloadProgress
import com.example.data.local.QuranAudioDownloadRepository
import com.example.data.local.UserPreferencesState
import com.example.domain.engine.AmbientSoundEngine
import com.example.domain.engine.LocationFixPolicy
import com.example.domain.engine.QuranAudioController
import com.example.domain.model.AudioPlaybackStatus
import com.example.domain.model.PrayerCalculationMethod
import com.example.domain.model.QuranAudioDownloadState
import com.example.domain.model.RecitationState
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.widget.NoorHomeWidgetUpdater
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class NoorViewModel(application: Application) : AndroidViewModel(application) {
    private val prefsManager = PreferencesManager(application)
    private val quranAudioDownloadRepository = QuranAudioDownloadRepository(application)
    private val audioController = QuranAudioController(application)
    private val ambientSoundEngine = AmbientSoundEngine(application)
    private val preferences = prefsManager.preferencesFlow.stateIn(viewModelScope, SharingStarted.Eagerly, UserPreferencesState())
    private val recitationState = audioController.state.stateIn(viewModelScope, SharingStarted.Eagerly, RecitationState())

    private var quranAudioDownloadJob: Job? = null
    /**
     * Every delete takes the next value, and a coroutine publishes its result only if the counter
     * still equals the value it took.
     */
    private var quranAudioDownloadStateGeneration = 0L
    private val _quranAudioDownloadState = MutableStateFlow(QuranAudioDownloadState())
    private val _locationFeedback = MutableStateFlow<String?>(null)
    /**
     * Token of the location request in flight, or null. It is replaced when a new request starts
     * and cleared only by the request that owns it.
     */
    private var locationRequestCancellation: CancellationTokenSource? = null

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
        viewModelScope.launch { handleAcceptedLocation(location, source) }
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

}
